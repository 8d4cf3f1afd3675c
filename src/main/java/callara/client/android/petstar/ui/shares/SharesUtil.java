/*
 * Builds the property animations and display strings for the shares screens: heart, like-icon and
 * thumb effects, small slide and fade transitions, capped like counts and head image URLs. Every
 * member is static and uses only its arguments, so calls share no state. getUnLikeAnim and
 * showTwinkleAnim return an unstarted AnimatorSet for the caller to start, while showLikeAnim, the
 * two fade methods and the two get...Animator methods start their animation before returning. All
 * work targets View properties, so calls belong on the thread that owns the views.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.cardstack.AnimatorListenerAdapter;

public class SharesUtil {

    /**
     * Private, so the class is used only through its static methods.
     */
    private SharesUtil() {}

    /**
     * 动画：左右两颗心消失
     */
    public static AnimatorSet getUnLikeAnim(final View heartLeft, final View heartRight, View like, final Animator.AnimatorListener listener) {
        // The left heart's tilt to -90, its fade from 0.8 to 0 and its drift from -10 to -100 each
        // run 600 ms. Its fall from 0 to 80 runs 1200 ms, so it outlasts the fade and tilt.
        ObjectAnimator rotationXAnimLeft = ObjectAnimator.ofFloat(heartLeft, "rotation", 0, -90).setDuration(600);
        ObjectAnimator alphaAnimLeft = ObjectAnimator.ofFloat(heartLeft, "alpha", 0.8f, 0f).setDuration(600);

        ObjectAnimator translationXAnimLeft = ObjectAnimator.ofFloat(heartLeft, "translationX", -10, -100).setDuration(600);
        ObjectAnimator translationYAnimLeft = ObjectAnimator.ofFloat(heartLeft, "translationY", 0, 80).setDuration(1200);
        translationYAnimLeft.setDuration(1200);

        // The caller's listener hangs off this 1200 ms animator. That is as long as the longest
        // animators in the set, so the caller's onAnimationEnd arrives when the whole effect is
        // over, not when the 600 ms fade ends. The heart is shown on start and hidden on end,
        // cancel and repeat, so it ends invisible however the animation stops.
        translationYAnimLeft.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.VISIBLE);
                    }
                    // Forwarding keeps the caller's callbacks in step with the left heart's
                    // visibility. A null listener just skips the forwarding.
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (heartLeft != null) {
                        heartLeft.setVisibility(View.INVISIBLE);
                    }
                    if (listener != null) {
                        listener.onAnimationCancel(animation);
                    }
                } catch (Exception e) {

                }

            }
        });
        // The right heart mirrors the left with positive rotation and X offsets. Its sideways
        // drift from 10 to 100 runs 1200 ms instead of 600, so it covers the same 90 pixels more
        // slowly than the left heart.
        ObjectAnimator alphaAnimRight = ObjectAnimator.ofFloat(heartRight, "alpha", 0.8f, 0f).setDuration(600);
        ObjectAnimator translationXAnimRight = ObjectAnimator.ofFloat(heartRight, "translationX", 10, 100).setDuration(1200);
        ObjectAnimator rotationXAnimRight = ObjectAnimator.ofFloat(heartRight, "rotation", 0, 90).setDuration(600);

        ObjectAnimator translationYAnimRight = ObjectAnimator.ofFloat(heartRight, "translationY", 0, 80).setDuration(1200);
        translationYAnimRight.setDuration(1200);

        // This listener only toggles the right heart's visibility and never forwards to the
        // caller. Each callback therefore reaches the caller once, through the left heart.
        translationYAnimRight.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (heartRight != null) {
                        heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }

            }
        });

        // All eight animators start together. The set is returned unstarted, so the caller chooses
        // when to start it and can add listeners first.
        AnimatorSet mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(rotationXAnimLeft, alphaAnimLeft, translationXAnimLeft, translationYAnimLeft, rotationXAnimRight, alphaAnimRight, translationXAnimRight, translationYAnimRight);

        return mHideLikeAnimatorSet;
    }

    /**
     * 根据喜欢这张图片的用户数设置文字
     */
    public static String getLikeNum(int likeNum) {
        String value = "";
        // Counts below 1, negatives included, show a fixed resource text instead of a number.
        // Counts from 1 to 9999 print as digits, and larger counts are capped: 12345 gives
        // "9999+".
        if (likeNum < 1) {
            value = PetStringUtil.getString(R.string.pet_text_966);
        } else {
            if (likeNum <= 9999) {
                value = likeNum + "";
            } else {
                value = "9999+";
            }
        }
        return value;
    }

    /**
     * 根据喜欢的人数设置文字
     */
    public static String getFriendsLikeNum(int likeNum) {
        String value = "";
        // Unlike getLikeNum, a count of exactly 1 also gets the fixed resource text here. From 2
        // upward the value goes into a format string: 5 formats with "5", and 20000 formats with
        // "9999+".
        if (likeNum <= 1) {
            value = PetStringUtil.getString(R.string.pet_text_1147);
        } else {
            if (likeNum <= 9999) {
                value = String.format(PetStringUtil.getString(R.string.pet_text_1010), String.valueOf(likeNum));
            } else {
                value = String.format(PetStringUtil.getString(R.string.pet_text_1010), "9999+");
            }
        }
        return value;
    }
    public static void showLikeAnim(final ImageView mLikeIcon) {
        // A random heart drawable is picked on each call, so repeated likes can show different
        // images.
        mLikeIcon.setImageResource(MainUtils.getInstance().getRandomHeartImageResource());
        AnimatorSet set = new AnimatorSet();
        // The fade-out keeps the default duration but waits 500 ms. The icon pops in over 200 ms
        // (alpha and scale 0 to 1), stays fully shown for another 300 ms, then fades.
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(mLikeIcon, "alpha", 1f, 0f);
        alphaAnim2.setStartDelay(500);
        set.playTogether(ObjectAnimator.ofFloat(mLikeIcon, "alpha", 0f, 1f).setDuration(200), ObjectAnimator.ofFloat(mLikeIcon, "scaleX", 0f, 1f).setDuration(200), ObjectAnimator.ofFloat(mLikeIcon, "scaleY", 0f, 1f).setDuration(200), alphaAnim2);

        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes are posted to the view's queue rather than applied inside the
                // callback. The icon becomes visible on start and invisible on end, cancel or
                // repeat, so it is left hidden once the set stops.
                mLikeIcon.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                mLikeIcon.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeIcon.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mLikeIcon.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
        // The set is started here and not returned, so callers have no handle to cancel it.
        set.start();
    }

    /**
     * 大拇指眨的动画
     */
    public static AnimatorSet showTwinkleAnim(final View mLikeIcon) {
        // Scales the view from 1.1 back to 1 on both axes over 100 ms, a quick shrink that reads
        // as a blink, despite the alpha-style variable names.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mLikeIcon, "scaleX", 1.1f, 1f);
        alphaAnim.setDuration(100);

        ObjectAnimator alphaAnim4 = ObjectAnimator.ofFloat(mLikeIcon, "scaleY", 1.1f, 1f);
        alphaAnim4.setDuration(100);
        set.playTogether(alphaAnim, alphaAnim4);

        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Selected state is set at once when the animation starts. Clearing it on end or
                // cancel is posted to the view's queue, so the view stays selected until at least
                // the end of the 100 ms blink.
                mLikeIcon.setSelected(true);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                mLikeIcon.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setSelected(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                mLikeIcon.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setSelected(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return set;
    }

    /**
     * 获取头像的WebP160显示地址，非http地址原样返回
     */
    public static String getHeadDisplayUrlWebP160(String headUrl) {
        String userHeadUrl = "";

        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(headUrl)) {
            userHeadUrl = "";
        } else {
            // indexOf returning 0 is a prefix test, so values beginning "http" or "https" are
            // converted through ImageDisplayer. A value that has "http" only later, or a local
            // path, is returned unchanged.
            if (headUrl.indexOf("http") == 0) {
                userHeadUrl = ImageDisplayer.getWebP160PicUrl(headUrl);
            } else {
                userHeadUrl = headUrl;
            }

        }
        return userHeadUrl;
    }

    public static void showFadeRightInAnim(View view) {
        //渐显并从右侧移入
        if (view != null) {
            // A null view is ignored. Otherwise the view fades in while sliding from 25 pixels
            // right back to its resting offset of 0 over 200 ms. Visibility is not changed, so a
            // GONE or INVISIBLE view must be made visible by the caller first.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            alphaAnim.setDuration(200);

            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view, "translationX", 25, 0);
            translationYAnim.setDuration(200);

            AnimatorSet mShowAnimatorSet = new AnimatorSet();
            mShowAnimatorSet.playTogether(alphaAnim, translationYAnim);

            mShowAnimatorSet.start();
        }
    }

    public static void showFadeLeftOutAnim(final View view) {
        //渐隐并往右移出，结束后隐藏
        if (view != null) {
            // Mirrors showFadeRightInAnim: the view fades to 0 while moving 25 pixels to the right
            // over 200 ms.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            alphaAnim.setDuration(200);

            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(view, "translationX", 0, 25);
            translationYAnim.setDuration(200);

            AnimatorSet mShowAnimatorSet = new AnimatorSet();
            mShowAnimatorSet.playTogether(alphaAnim, translationYAnim);

            mShowAnimatorSet.start();
            // The listener is added just after start; it still receives the end, because the set
            // finishes in a later frame. Setting GONE at the end stops the faded view from taking
            // layout space.
            mShowAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    public static ObjectAnimator getRightOutAnimator(final View view) {
        //往右移动，结束后隐藏
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", 0, 25);
        // Unlike the fade methods, this has no null check and does not change alpha. The view
        // slides 25 pixels right over 200 ms and is set GONE when the animation ends. The animator
        // is already running when returned.
        translationXAnim.setDuration(200);
        translationXAnim.start();
        translationXAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return translationXAnim;
    }
    public static ObjectAnimator getLeftInAnimator(View view) {
        //从右侧往左移入
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(view, "translationX", 25, 0);
        // Slides the view from 25 pixels right back to 0 over 200 ms and returns the animator
        // already started. Visibility and alpha are left alone, so after getRightOutAnimator the
        // caller must make the view visible again for this to show.
        translationXAnim.setDuration(200);
        translationXAnim.start();
        return translationXAnim;
    }
}
