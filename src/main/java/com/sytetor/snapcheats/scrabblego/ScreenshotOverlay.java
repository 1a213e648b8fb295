/*
 * Builds and runs a floating overlay owned by a Service. The overlay has a bar with exit and hide
 * buttons, a compact layout with a show button, and a panel of screenshot instructions.
 * getOverlayView inflates the layout once and wires all buttons. Hide and show each play the
 * shared slide-out animation, and its end listener swaps the visible layout, resizes the window
 * and flips levelShown, which is the one state both paths share. updateViewLayout only works on a
 * view already added to the WindowManager, so the caller must add the view returned by
 * getOverlayView.
 */
package com.sytetor.snapcheats.scrabblego;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sytetor.snapcheats.scrabblego.util.OverlayUtils;

import core.common.device.screen.capture.ScreenshotButtons;

/**
 * Overlay for controlling operation of the solver service.  Shows the exit and hide
 * buttons, a show button while they are hidden, and screenshot instructions.
 *<p>
 * The icons can be tapped to show or hide the Exit button.
 */
public class ScreenshotOverlay
{
	/*
	 * Class members
	 */
	protected View overlayView = null;
	/**
	 * Owning service. It is the context for inflation, animations and system services, and the
	 * exit button stops it.
	 */
	protected Service service;
	/**
	 * Both animations are loaded once and reused by both layouts. Only the slide-out carries
	 * animationEndListener, so each layout swap happens when a slide-out finishes.
	 */
	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	/**
	 * True while the exit/hide bar is showing. It starts true and changes only at the end of a
	 * slide-out.
	 */
	private boolean levelShown = true;
	/**
	 * Count of "didn't work" taps since the instructions were last opened. The how button resets
	 * it to 0.
	 */
	private int instructionStep = 0;

    /**
     * overlayView stays null until getOverlayView runs, so the slide methods must not be called
     * before that.
     */
    public ScreenshotOverlay(Service serviceIn) {
    	service = serviceIn;
    	
        // Animations for showing and hiding the overlay
    	slideInAnimation = AnimationUtils.loadAnimation(service, R.anim.slide_top_in);
    	slideOutAnimation = AnimationUtils.loadAnimation(service, R.anim.slide_top_out);
    	// Field initializers run before the constructor body, so animationEndListener is already
    	// assigned here.
    	slideOutAnimation.setAnimationListener(animationEndListener);
    }

    /**
     * Method to take care of changes to the layout when hiding or "un-hiding" the exit button
     */
	private final Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when either layout finishes sliding out. levelShown tells which one it was.
			ViewGroup levelLayout = overlayView.findViewById(R.id.overlay_level_layout);
			ViewGroup hiddenLayout = overlayView.findViewById(R.id.overlay_hidden_layout);
            FrameLayout instructionsView = overlayView.findViewById(R.id.layout_screenshot_instructions);

			WindowManager winMgr = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams layoutParams = null;

            int yPos = OverlayUtils.getTopOffset(service);
            // TYPE_APPLICATION_OVERLAY is required from Android O on, and older releases use
            // TYPE_PHONE.
            int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :  WindowManager.LayoutParams.TYPE_PHONE;

			// True means the bar just slid out, so the compact show layout takes its place.
			if (levelShown) {
				// Only show the hidden layout
				levelLayout.setVisibility(View.GONE);
				hiddenLayout.setVisibility(View.VISIBLE);
                instructionsView.setVisibility(View.GONE);

                // Set size of parent view
				int width = hiddenLayout.getWidth();
				// The window shrinks to the hidden layout's width from its last layout pass and is
				// pinned top-right. NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the
				// window reach the app underneath.
				layoutParams = new WindowManager.LayoutParams(width,
						WindowManager.LayoutParams.WRAP_CONTENT, 0, yPos,
						layoutType,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
				layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

                // Animate hidden layout to slide in
				hiddenLayout.startAnimation(slideInAnimation);
			} else {
				// Going back to the bar, the window is widened to fill the screen horizontally.
				layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, 0, yPos,
						layoutType,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
				// INVISIBLE rather than GONE keeps the hidden layout laid out, so getWidth has a
				// size the next time it is shown.
				hiddenLayout.setVisibility(View.INVISIBLE);
				levelLayout.setVisibility(View.VISIBLE);
				layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

                // Animate exit, hide layout to slide in
                levelLayout.startAnimation(slideInAnimation);
			}
            // Applies the new size and gravity to the already attached window.
            winMgr.updateViewLayout(overlayView, layoutParams);

			// Change state to match visibility
			levelShown = !levelShown;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

    /**
     * Slide out the level layout, revealing the show button
     */
	protected void slideOutLevelLayout() {
		// Starts the hide path. The actual swap happens in animationEndListener once this
		// slide-out ends.
		ViewGroup levelLayout = overlayView.findViewById(R.id.overlay_level_layout);
		levelLayout.startAnimation(slideOutAnimation);
	}

    /**
     * Slide out the hidden buttons, revealing the exit button
     */
	protected void slideOutHiddenLayout() {
		ViewGroup hiddenLayout = overlayView.findViewById(R.id.overlay_hidden_layout);
		hiddenLayout.startAnimation(slideOutAnimation);		
	}
	
	/**
	 * Return the view for this overlay, creating it on first use
	 * 
	 * @return The view for this overlay
	 */
	public View getOverlayView() {
		// Built only on the first call, and later calls return the same view, so its listeners are
		// wired once.
		if (overlayView == null) {
			// First time, install the view layout that houses both the exit and the hide button
			FrameLayout baseView = new FrameLayout(service);
			
			LayoutInflater inflater = (LayoutInflater) service.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.layout_screenshot_detector, baseView);
			// Assigned before the listeners are set up because each listener looks up its views
			// through overlayView.
			overlayView = baseView;

            // Set up button listeners for the hidden buttons layout
            Button buttonHow = baseView.findViewById(R.id.button_how);
            // Final so the how-button listener can make it visible.
            final Button buttonDidntWork = overlayView.findViewById(R.id.button_didnt_work);

            buttonHow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FrameLayout instructionsView = overlayView.findViewById(R.id.layout_screenshot_instructions);

                    // Don't let double clicks show fade twice
                    if (instructionsView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // Restarts the "didn't work" sequence each time the instructions open.
                    instructionStep = 0;

                    ImageView instructionImage = overlayView.findViewById(R.id.imageview_screenshot_instructions);

                    // Picks the image for the device's screenshot key combination. Any other value
                    // keeps the current image.
                    ScreenshotButtons screenshotButtons = ScreenshotButtons.forDevice();

                    // Set proper instructions image
                    if (screenshotButtons == ScreenshotButtons.POWER_VOLUME_DOWN) {
                        instructionImage.setImageResource(R.drawable.take_a_screenshot_01);
                    } else if (screenshotButtons == ScreenshotButtons.POWER_HOME) {
                        instructionImage.setImageResource(R.drawable.take_a_screenshot_02);
                    }
                    // Animate the instructions to fade in
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(service, R.anim.fade_in);
                    instructionsView.setVisibility(View.VISIBLE);
                    instructionsView.startAnimation(fadeInAnimation);

                    // Enable the "didn't work" button
                    buttonDidntWork.setVisibility(View.VISIBLE);
                }
            });

            buttonDidntWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only step 1 does anything. The button is then hidden, so it can be tapped
                    // again only after the how button resets the step.
                    instructionStep++;
                    final ImageView instructionImage;
                    Animation fadeOutAnimation;
                    switch (instructionStep) {
                        case 1:
                            instructionImage = overlayView.findViewById(R.id.imageview_screenshot_instructions);
                            final ScreenshotButtons screenshotButtons = ScreenshotButtons.forDevice();

                            // Swap to the alternative instructions image
                            fadeOutAnimation = AnimationUtils.loadAnimation(service, R.anim.fade_out);
                            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Shows the opposite image from the one chosen at open time,
                                    // swapped after the fade-out so the change is not seen
                                    // mid-animation.
                                    if (screenshotButtons == ScreenshotButtons.POWER_VOLUME_DOWN) {
                                        instructionImage.setImageResource(R.drawable.take_a_screenshot_02);
                                    } else if (screenshotButtons == ScreenshotButtons.POWER_HOME) {
                                        instructionImage.setImageResource(R.drawable.take_a_screenshot_01);
                                    }
                                    Animation fadeInAnimation = AnimationUtils.loadAnimation(service, R.anim.fade_in);
                                    instructionImage.startAnimation(fadeInAnimation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            instructionImage.startAnimation(fadeOutAnimation);
                            // Only one alternative image exists, so the button is removed after it
                            // is used.
                            buttonDidntWork.setVisibility(View.INVISIBLE);
                            break;
                    }
                }

            });

            Button buttonDismiss = overlayView.findViewById(R.id.button_hide_instructions);
            buttonDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final FrameLayout instructionsView = overlayView.findViewById(R.id.layout_screenshot_instructions);

                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(service, R.anim.fade_out);
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Set to GONE only after the fade finishes, which lets the visibility
                            // check in the how button pass again.
                            instructionsView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    instructionsView.startAnimation(fadeOutAnimation);
                }
            });

			// Set up button listener for the exit button
			ImageButton exitButton = baseView.findViewById(R.id.button_exit);
			exitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exit ends the owning service.
					service.stopSelf();									
				}
			});
			
			// Set up button listener for the hide button
			ImageButton hideButton = baseView.findViewById(R.id.button_hide);
			hideButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hide slides the bar out, and the end listener then shows the compact layout.
					slideOutLevelLayout();
				}
			});

			// Set up button listener for the show button
			ImageButton showButton = baseView.findViewById(R.id.button_show);
			showButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Show slides the compact layout out, and the end listener then restores the
					// bar.
					slideOutHiddenLayout();
				}
			});
		}
		return overlayView;
	}

	public void release() {
	}
}
