/*
 * Runs an in-game floating ball and three companion windows: a draggable side button, an
 * expandable panel and a bottom drop target. All four are added to the activity's window manager
 * as application windows. The constructor builds the layout params, inflates and pre-measures the
 * views, registers broadcasts and loads user and config data, and show() must run before anything
 * appears. Touch listeners drag the ball and side button, clamp them to the screen and snap them
 * to an edge, while HideTask tucks them half off-screen three seconds after their last move.
 * addPart and removePart keep per-window attached flags, so repeated calls do nothing, and
 * red-point results from FloatReporter light the badges that the panel clicks clear.
 */
package com.tallerel.sdk.common.floatwindow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallerel.framework.base.BaseBroadcastReceiver;
import com.tallerel.framework.utils.BroadcastUtil;
import com.tallerel.framework.utils.ToastUtil;
import com.tallerel.sdk.request.FloatReporter;
import com.tallerel.sdk.common.core.ConfigManager;
import com.tallerel.sdk.common.core.ContextHolder;
import com.tallerel.sdk.common.core.TaskScheduler;
import com.tallerel.sdk.common.stats.StatsReporter;
import com.tallerel.sdk.common.utils.AvatarLoader;
import com.tallerel.sdk.common.utils.DisplayUtil;
import com.tallerel.sdk.common.utils.LocalConfig;
import com.tallerel.sdk.common.utils.ResourceIds;
import com.tallerel.sdk.common.utils.SysUtil;
import com.tallerel.sdk.common.entity.RedPointInfo;
import com.tallerel.sdk.common.entity.ServiceInfo;
import com.tallerel.sdk.common.user.UserInfo;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.ui.dialog.HelpDialog;
import com.tallerel.sdk.ui.dialog.NoticeDialog;
import com.tallerel.sdk.ui.widget.RedPointImageView;
import com.tallerel.sdk.ui.widget.roundimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class FloatWindow implements View.OnClickListener,
        FloatReporter.RedPointListener {

    /**
     * Static so isActivityCurrent can be asked without an instance. hide() sets it back to null
     * and show() sets it again to the activity the views were inflated with.
     */
    private static Activity activity;
    /**
     * Taken from the activity in initParams; every add, remove and relayout of the four windows
     * goes through this one manager.
     */
    private WindowManager windowManager;
    /**
     * Gravity is TOP|LEFT for every window, so x and y are pixel offsets from the top-left corner,
     * and a negative x pushes part of a window past the left edge.
     */
    private WindowManager.LayoutParams ballParams;
    private WindowManager.LayoutParams panelParams;
    private WindowManager.LayoutParams removeParams;
    private WindowManager.LayoutParams sideParams;
    private RoundedImageView avatarView;
    private TextView userIdText;
    private ImageView vipIcon;
    private View firstEntry;
    private View secondEntry;
    private View thirdEntry;
    private View helpEntry;
    private View menuEntry;
    private ImageView newIcon;
    private ImageView closeButton;
    private TextView hintText;
    private TextView copyText;
    /**
     * Drag threshold in pixels. A move counts as a drag only once the pointer is more than this
     * far from the down point on either axis.
     */
    private int touchSlop;
    private View panelView;
    private View ballView;
    private View sideView;
    private RedPointImageView ballDot;
    private RedPointImageView sideDot;
    private LinearLayout removeView;
    private ImageView removeIcon;
    /**
     * Layout params of the daily tip inside the ball. Its left margin is 2dp while the ball is
     * fully on screen and 20dp while the ball is tucked, so the tip stays beside the visible half.
     */
    private RelativeLayout.LayoutParams textParams;
    private TextView dailyTip;
    private AvatarLoader avatarLoader;
    public static int state = 1;
    private UserInfo userInfo;
    /**
     * These four ids are constant variables, which is what lets them serve as case labels in
     * moveView, HideTask, addPart and removePart.
     */
    private final int ballId = 1;
    private final int sideId = 2;
    private final int panelId = 3;
    private final int removeId = 4;
    /**
     * Stays 1 unless loadUserData finds tasks enabled, and then it takes the configured rank.
     */
    private int rank = 1;
    /**
     * Set by show() and cleared by hide(). setFloatVisible does nothing while it is false, and
     * show() repeats its placement only after a hide().
     */
    private boolean started;
    /**
     * Stays false until loadUserData sees task info with switch 1. It gates the side button, the
     * daily tip, the new icon and the menu entry.
     */
    private boolean tasksEnabled;
    /**
     * The three attached flags mirror the window manager's state. The window manager throws on
     * adding a view twice or removing one that is not attached, so every add and remove checks
     * them first.
     */
    private boolean ballAdded;
    private boolean sideAdded;
    private boolean panelAdded;
    private RedPointImageView badge32;
    private RedPointImageView badge33;
    private RedPointImageView badge34;
    private RedPointImageView badgeMore;
    private RedPointImageView badgeNew;
    /**
     * Last y that moveView pushed for the ball; sideY does the same for the side button.
     */
    private int ballY;
    private int sideY;
    /**
     * Time of the latest add or move. Each HideTask carries the time it was posted with and tucks
     * only if this is still equal, so only the most recent timer acts.
     */
    private long ballShowTime;
    private long sideShowTime;
    /**
     * Filled once in registerReceivers. Index 0 bounds every x clamp and index 1 bounds every y
     * clamp.
     */
    private int[] screenSize;
    /**
     * Latest red-point entry for module 31, handed to the user-center action on click.
     */
    private RedPointInfo pointInfo31;
    public static boolean dragging;
    private String noticeTitle;
    private String noticeBody;
    private String linkUrl;
    private String linkText;
    private String serviceName;
    private String serviceContact;
    /**
     * Holds the last value setFloatVisible applied while started; it is static so isFloatShown can
     * be read without an instance.
     */
    private static boolean floatShown;
    /**
     * Reloads user and config data on the login-success broadcast, so the panel picks up the newly
     * logged-in user.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.tallerel.sdk.LOGIN_SUCCESS")) {
                loadUserData();
            }
        }
    };

    /**
     * The order here is required. The static activity must be set before initParams and initViews
     * use it, registerReceivers fills screenSize, which show() and every drag clamp read, and
     * loadUserData runs last because refreshUi writes into the views that initViews created.
     */
    public FloatWindow(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tallerel.sdk.LOGIN_SUCCESS");
        BroadcastUtil.registerReceiver(loginReceiver, intentFilter);
        FloatWindow.activity = activity;
        avatarLoader = new AvatarLoader();
        initParams();
        initViews();
        registerReceivers();
        loadUserData();
    }

    /**
     * All four windows share type, format and flags. Not-focusable leaves key input with the game
     * window, not-touch-modal passes touches outside each small window to whatever lies behind it,
     * and no-limits lets a window sit partly off-screen, which the tuck relies on.
     */
    private void initParams() {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        ballParams = new WindowManager.LayoutParams();
        ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        ballParams.format = PixelFormat.RGBA_8888;
        ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        ballParams.gravity = Gravity.TOP | Gravity.LEFT;
        ballParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        ballParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        panelParams = new WindowManager.LayoutParams();
        panelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        panelParams.format = PixelFormat.RGBA_8888;
        panelParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        panelParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The panel has a fixed 205dp width; its height follows its content.
        panelParams.width = DisplayUtil.dip2px(205.0F);
        panelParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        removeParams = new WindowManager.LayoutParams();
        removeParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        removeParams.format = PixelFormat.RGBA_8888;
        removeParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        removeParams.gravity = Gravity.TOP | Gravity.LEFT;
        removeParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        removeParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sideParams = new WindowManager.LayoutParams();
        sideParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        sideParams.format = PixelFormat.RGBA_8888;
        sideParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        sideParams.gravity = Gravity.TOP | Gravity.LEFT;
        sideParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        sideParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        // Scales a 10dp slop by screen density: at density 3.0 it comes to 30 pixels.
        touchSlop = (int) (10 * metric.density);
    }

    /**
     * Views are inflated with no parent because the window manager supplies their layout params
     * when it attaches them.
     */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        ballView = layoutInflater.inflate(ResourceIds.layout.float_ball, null);
        dailyTip = ballView.findViewById(ResourceIds.id.tv_daily_tip);
        ballDot = ballView.findViewById(ResourceIds.id.iv_ball);
        ballDot.setPointSize(DisplayUtil.dip2px(20.0F));
        textParams = (RelativeLayout.LayoutParams) dailyTip.getLayoutParams();
        sideView = layoutInflater.inflate(ResourceIds.layout.float_side, null);
        sideDot = sideView.findViewById(ResourceIds.id.iv_side);
        panelView = layoutInflater.inflate(ResourceIds.layout.float_panel, null);
        newIcon = panelView.findViewById(ResourceIds.id.iv_new);
        closeButton = panelView.findViewById(ResourceIds.id.iv_close);
        hintText = panelView.findViewById(ResourceIds.id.tv_hint);
        copyText = panelView.findViewById(ResourceIds.id.tv_copy);
        helpEntry = panelView.findViewById(ResourceIds.id.layout_help);
        menuEntry = panelView.findViewById(ResourceIds.id.layout_menu);
        badgeMore = panelView.findViewById(ResourceIds.id.iv_badge_more);
        badgeNew = panelView.findViewById(ResourceIds.id.iv_badge_new);
        avatarView = panelView.findViewById(ResourceIds.id.iv_avatar);
        userIdText = panelView.findViewById(ResourceIds.id.tv_user_id);
        vipIcon = panelView.findViewById(ResourceIds.id.iv_vip);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        firstEntry = panelView.findViewById(ResourceIds.id.layout_first_entry);
        badge32 = panelView.findViewById(ResourceIds.id.iv_first_entry_badge);
        secondEntry = panelView.findViewById(ResourceIds.id.layout_second_entry);
        badge33 = panelView.findViewById(ResourceIds.id.iv_second_entry_badge);
        thirdEntry = panelView.findViewById(ResourceIds.id.layout_third_entry);
        badge34 = panelView.findViewById(ResourceIds.id.iv_third_entry_badge);
        removeView = (LinearLayout) layoutInflater.inflate(ResourceIds.layout.float_remove, null);
        removeIcon = removeView.findViewById(ResourceIds.id.iv_remove);
        avatarView.setOnClickListener(this);
        userIdText.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        firstEntry.setOnClickListener(this);
        secondEntry.setOnClickListener(this);
        thirdEntry.setOnClickListener(this);
        helpEntry.setOnClickListener(this);
        menuEntry.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        hintText.setOnClickListener(this);
        copyText.setOnClickListener(this);
        badge32.setPointSize(DisplayUtil.dip2px(10.0F));
        badge33.setPointSize(DisplayUtil.dip2px(10.0F));
        badge34.setPointSize(DisplayUtil.dip2px(10.0F));
        // Measuring with UNSPECIFIED specs gives each view its natural size before it is ever
        // attached. show(), the drag clamps, HideTask and isOverRemove all read these measured
        // sizes.
        panelView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ballView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sideView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        removeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Touches outside the panel close it
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only while the panel is attached. Any touch action whose point falls
                // outside the rect closes the panel and consumes the event.
                if (isPanelAdded()) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect rect = new Rect();
                    panelView.getGlobalVisibleRect(rect);
                    // Pushing the rect's left edge out by the ball's width keeps touches in the
                    // strip to the panel's left from closing it.
                    rect.left = -ballView.getWidth();
                    if (!rect.contains(x, y)) {
                        togglePanel();
                        return true;
                    }
                }
                return false;
            }
        });
        // Handles the ball. DOWN brings it fully on screen, MOVE past the slop drags it with the
        // drop target shown, and UP either toggles the panel for a tap or ends the drag and snaps
        // back to the left edge.
        ballView.setOnTouchListener(new View.OnTouchListener() {

            private boolean moved = false;
            private int downX;
            private int downY;
            private int lastX;
            private int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        moved = false;
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        // x = 0 pulls a tucked ball fully into view. moveView also restarts the
                        // three-second tuck timer, so the ball stays out while it is being
                        // touched.
                        ballParams.x = 0;
                        textParams.leftMargin = DisplayUtil.dip2px(2.0F);
                        moveView(ballId, ballView, ballParams);
                        ballDot.setImageResource(ResourceIds.drawable.ball_pressed);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // The distance is measured from the down point, not from the last event.
                        // If the finger comes back within the slop, moved resets to false and a
                        // release there still counts as a tap.
                        if (Math.abs(event.getRawX() - downX) > touchSlop
                                || Math.abs(event.getRawY() - downY) > touchSlop) {
                            moved = true;

                            // Called on every drag step. It attaches the target only once, and
                            // each call refreshes the target icon according to the current
                            // overlap.
                            addPart(removeId);
                            // The panel closes as soon as a drag starts, so it never stays open
                            // away from the ball.
                            if (isPanelAdded()) {
                                togglePanel();
                            }
                            // Centres the ball on the finger. With the finger at (500, 800) and a
                            // 120x120 ball this gives (440, 740), which is then clamped to
                            // 0..width-120 horizontally and to status-bar height..height-120
                            // vertically.
                            int tx = (int) event.getRawX() - ballView.getMeasuredWidth() / 2;
                            int ty = (int) event.getRawY() - ballView.getMeasuredHeight() / 2;
                            if (tx < 0) {
                                tx = 0;
                            }
                            if (tx > screenSize[0] - ballView.getMeasuredWidth()) {
                                tx = screenSize[0] - ballView.getMeasuredWidth();
                            }
                            // The top bound is the status bar height, so the ball cannot be
                            // dragged underneath it.
                            int yMin = SysUtil.getStatusBarHeight(activity);
                            if (ty < yMin) {
                                ty = yMin;
                            }
                            if (ty > screenSize[1] - ballView.getMeasuredHeight()) {
                                ty = screenSize[1] - ballView.getMeasuredHeight();
                            }
                            ballParams.x = lastX = tx;
                            ballParams.y = lastY = ty;
                            moveView(ballId, ballView, ballParams);
                            ret = true;
                        } else {
                            moved = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (!moved) {
                            togglePanel();
                        } else {
                            moved = false;
                            // removePart(removeId) tests the drop against the target before
                            // detaching it, so a ball released over the target is removed.
                            removePart(removeId);
                            // After a drag the ball always returns to the left edge, keeping the y
                            // where it was dropped.
                            ballParams.x = 0;
                            moveView(ballId, ballView, ballParams);
                        }
                        ballDot.setImageResource(ResourceIds.drawable.ball_normal);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ballDot.setImageResource(ResourceIds.drawable.ball_normal);
                        break;
                    }
                }
                return ret;
            }
        });
        // Handles the side button. A tap opens the help dialog, and a drag moves it freely, then
        // snaps it to whichever edge is nearer.
        sideView.setOnTouchListener(new View.OnTouchListener() {

            private boolean moved = false;
            private int downX;
            private int downY;
            private int lastX;
            private int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        moved = false;
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        // Picks the nearer edge from the current x. On a 1080-wide screen, x = 540
                        // snaps to 0, while x = 900 snaps to 1080 minus the button width.
                        if (sideParams.x <= screenSize[0] / 2) {
                            sideParams.x = 0;
                        } else {
                            sideParams.x = screenSize[0] - sideView.getMeasuredWidth();
                        }
                        moveView(sideId, sideView, sideParams);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (Math.abs(event.getRawX() - downX) > touchSlop
                                || Math.abs(event.getRawY() - downY) > touchSlop) {
                            moved = true;
                            int tx = (int) event.getRawX() - sideView.getMeasuredWidth() / 2;
                            int ty = (int) event.getRawY() - sideView.getMeasuredHeight() / 2;
                            if (tx < 0) {
                                tx = 0;
                            }
                            if (tx > screenSize[0] - sideView.getMeasuredWidth()) {
                                tx = screenSize[0] - sideView.getMeasuredWidth();
                            }
                            int yMin = SysUtil.getStatusBarHeight(activity);
                            if (ty < yMin) {
                                ty = yMin;
                            }
                            if (ty > screenSize[1] - sideView.getMeasuredHeight()) {
                                ty = screenSize[1] - sideView.getMeasuredHeight();
                            }
                            sideParams.x = lastX = tx;
                            sideParams.y = lastY = ty;
                            moveView(sideId, sideView, sideParams);
                            ret = true;
                        } else {
                            moved = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (!moved) {
                            showHelp();
                        } else {
                            moved = false;
                            // Uses the last clamped drag position. On a 1080-wide screen, lastX =
                            // 600 snaps to the right edge.
                            if (lastX <= screenSize[0] / 2) {
                                sideParams.x = 0;
                                moveView(sideId, sideView, sideParams);
                            } else {
                                sideParams.x = screenSize[0] - sideView.getMeasuredWidth();
                                moveView(sideId, sideView, sideParams);
                            }
                        }
                        break;
                    }
                }
                return ret;
            }
        });
    }

    /**
     * Exceptions from the relayout are swallowed, so a call on a view that is not attached still
     * records y and restarts the tuck timer.
     */
    private void moveView(int type, View view, WindowManager.LayoutParams layoutParams) {
        try {
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception e) {
        }
        // Only the ball and the side button get a tuck timer; any other id just relays out.
        switch (type) {
            case ballId: {
                ballY = layoutParams.y;
                ballShowTime = System.currentTimeMillis();
                // Each call stamps the time and posts a new HideTask. Older tasks then find a
                // newer stamp and do nothing, so the tuck happens 3000 ms after the last move.
                TaskScheduler.postDelayed(new HideTask(ballId, ballShowTime), 3000);
                break;
            }
            case sideId: {
                sideY = layoutParams.y;
                sideShowTime = System.currentTimeMillis();
                TaskScheduler.postDelayed(new HideTask(sideId, sideShowTime), 3000);
                break;
            }
        }
    }

    // Tucks a view half off the screen edge unless it was moved again after the stamp
    private class HideTask implements Runnable {

        private int type;
        private long stamp;

        public HideTask(int type, long stamp) {
            this.type = type;
            this.stamp = stamp;
        }

        @Override
        public void run() {
            // The ball tucks only while the panel is closed, to half its dot width: a 120px dot
            // gives x = -60, and the tip margin widens to 20dp to match.
            switch (type) {
                case ballId: {
                    if (ballShowTime == stamp) {
                        if (!isPanelAdded()) {
                            ballParams.x = -ballDot.getMeasuredWidth() / 2;
                            textParams.leftMargin = DisplayUtil.dip2px(20.0F);
                            moveView(ballId, ballView, ballParams);
                        }
                    }
                    break;
                }
                case sideId: {
                    if (sideShowTime == stamp) {
                        // Tucks toward the edge the button sits at. On a 1080-wide screen, a 100px
                        // button at x 980 goes to 1030, half past the right edge.
                        if (sideParams.x <= screenSize[0] / 2) {
                            sideParams.x = -sideView.getMeasuredWidth() / 2;
                        } else {
                            sideParams.x = screenSize[0] - sideView.getMeasuredWidth() / 2;
                        }
                        moveView(sideId, sideView, sideParams);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Also captures the screen size once. The show and hide broadcasts route to setFloatVisible,
     * which does nothing until show() has started.
     */
    private void registerReceivers() {
        screenSize = DisplayUtil.getScreenSize();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tallerel.sdk.SHOW_FLOAT_VIEW");
        intentFilter.addAction("com.tallerel.sdk.HIDE_FLOAT_VIEW");
        BaseBroadcastReceiver floatReceiver = new BaseBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String action = intent.getAction();
                if ("com.tallerel.sdk.SHOW_FLOAT_VIEW".equals(action)) {
                    setFloatVisible(true);
                } else if ("com.tallerel.sdk.HIDE_FLOAT_VIEW".equals(action)) {
                    setFloatVisible(false);
                }
            }
        };
        BroadcastUtil.registerMultiReceiver(floatReceiver, intentFilter);
    }

    /**
     * Works only for a logged-in user, and only its first call after construction or after hide()
     * places the windows.
     */
    public void show() {
        if (UserManager.isLogin()) {
            // Cleared before addPart because addPart(ballId) refuses to attach while the removed
            // flag is nonzero, which undoes an earlier drop on the target.
            LocalConfig.getInstance().setFloatRemoved(0);
            if (!started) {
                started = true;
                // hide() nulls the static activity, so it is restored here from the context the
                // views were inflated with.
                activity = (Activity) ballView.getContext();
                // Starts tucked at the left edge and centred vertically: on a 1920-high screen
                // with a 120px ball, y = 900.
                ballParams.x = -ballDot.getMeasuredWidth() / 2;
                textParams.leftMargin = DisplayUtil.dip2px(20.0F);
                ballParams.y = (screenSize[1] - ballView.getMeasuredHeight()) / 2;
                sideParams.x = -sideView.getMeasuredWidth() / 2;
                // Places the side button above the ball with a 5dp gap. With a 100px button, a
                // 120px ball and 5dp = 15px, this gives y = 910 - 120 - 15 = 775.
                sideParams.y = (screenSize[1] - sideView.getMeasuredHeight()) / 2
                        - ballView.getMeasuredHeight() - DisplayUtil.dip2px(5.0F);
                panelParams.x = 0;
                panelParams.y = (screenSize[1] - panelView.getMeasuredHeight()) / 2;
                addPart(ballId);
                // Attaches only if tasks are enabled and the side view is configured on; otherwise
                // it does nothing.
                addPart(sideId);
                setFloatVisible(true);
                // Hands this instance, as the red-point listener it implements, to FloatReporter;
                // onRedPointsLoaded handles the results.
                new FloatReporter(this).request("1");
            }
        }
    }

    /**
     * Detaches all four windows and clears the static activity. After that, isActivityCurrent
     * returns false for every activity until show() starts again.
     */
    public void hide() {
        // Each removePart does nothing for a window that is not attached, so hide() is fine
        // whatever was open.
        if (started) {
            started = false;
            removePart(ballId);
            removePart(sideId);
            removePart(panelId);
            removePart(removeId);
            activity = null;
        }
    }

    /**
     * Hiding first closes an open panel and re-adds the ball, then makes the ball GONE while it
     * stays attached. Showing only flips visibility back and re-adds nothing.
     */
    public void setFloatVisible(boolean visible) {
        if (started) {
            if (visible) {
                ballView.setVisibility(View.VISIBLE);
            } else {
                if (isPanelAdded()) {
                    removePart(panelId);
                    addPart(ballId);
                }
                ballView.setVisibility(View.GONE);
            }
            floatShown = visible;
        }
    }

    public static boolean isFloatShown() {
        return floatShown;
    }

    private boolean isPanelAdded() {
        return panelAdded;
    }

    /**
     * Any red dot on the ball is cleared on every toggle. Opening swaps the panel in for the ball
     * and reports event 11; closing swaps the ball back, subject to addPart's removed-flag check.
     */
    private void togglePanel() {
        if (ballDot.isShowRedPoint()) {
            ballDot.setShowRedPoint(false);
        }
        if (isPanelAdded()) {
            removePart(panelId);
            addPart(ballId);
        } else {
            addPart(panelId);
            removePart(ballId);
            StatsReporter.report(11);
        }
    }

    /**
     * Returns at once on a null or empty list. An entry lights its badge only when its state is 1
     * and its version differs from the stored seen version. Module 31 only feeds the ball dot and
     * the user center, modules 32 to 34 also light their panel badges, and any other id is
     * ignored.
     */
    @Override
    public void onRedPointsLoaded(List<RedPointInfo> redPointInfoList) {
        if (redPointInfoList == null || redPointInfoList.size() <= 0) {
            return;
        }
        boolean showRedPoint = false;
        for (RedPointInfo info : redPointInfoList) {
            int moduleId = info.getModuleId();
            int status = info.getState();
            String version = info.getVersion();
            if (moduleId == 31) {
                pointInfo31 = info;
                if (status == 1 && !LocalConfig.getInstance().getUserCenterVersion().equals(version)) {
                    showRedPoint = true;
                }
            } else if (moduleId == 32) {
                if (status == 1 && !LocalConfig.getInstance().getFirstEntryVersion().equals(version)) {
                    // The version is kept on the badge so a click can store it as seen. For
                    // example, if the stored value is "2" and the server sends "3", the badge
                    // lights; the click saves "3", so a later "3" stays dark.
                    badge32.setVersion(version);
                    badge32.setShowRedPoint(true);
                    showRedPoint = true;
                }
            } else if (moduleId == 33) {
                if (status == 1 && !LocalConfig.getInstance().getSecondEntryVersion().equals(version)) {
                    badge33.setVersion(version);
                    badge33.setShowRedPoint(true);
                    showRedPoint = true;
                }
            } else if (moduleId == 34) {
                if (status == 1 && !LocalConfig.getInstance().getThirdEntryVersion().equals(version)) {
                    badge34.setVersion(version);
                    badge34.setShowRedPoint(true);
                    showRedPoint = true;
                }
            }
        }
        if (showRedPoint) {
            ballDot.setShowRedPoint(true);
        }
        // Relays out an open panel so the badge changes show at once.
        if (isPanelAdded()) {
            windowManager.updateViewLayout(panelView, panelParams);
        }
    }

    /**
     * Each case guards against a second attach. The ball also needs the removed flag to be 0 and
     * starts its tuck timer, while the side button needs tasks enabled and the side view
     * configured on.
     */
    private void addPart(int id) {
        switch (id) {
            case ballId: {
                if (!ballAdded && LocalConfig.getInstance().getFloatRemoved() == 0) {
                    windowManager.addView(ballView, ballParams);
                    ballView.setVisibility(View.VISIBLE);
                    ballAdded = true;
                    ballShowTime = System.currentTimeMillis();
                    TaskScheduler.postDelayed(new HideTask(ballId, ballShowTime), 3000);
                }
                break;
            }
            case sideId: {
                if (tasksEnabled && LocalConfig.getInstance().isSideViewEnabled() && !sideAdded) {
                    windowManager.addView(sideView, sideParams);
                    sideView.setVisibility(View.VISIBLE);
                    sideAdded = true;
                    sideShowTime = System.currentTimeMillis();
                    TaskScheduler.postDelayed(new HideTask(sideId, sideShowTime), 3000);
                }
                break;
            }
            case panelId: {
                if (!panelAdded) {
                    windowManager.addView(panelView, panelParams);
                    panelView.setVisibility(View.VISIBLE);
                    panelAdded = true;
                    // Opening the panel while the daily tip shows stamps today as seen, and
                    // refreshDateTip then hides the tip for the rest of the day.
                    if (dailyTip.getVisibility() == View.VISIBLE) {
                        LocalConfig.getInstance().setDailyTipTime(System.currentTimeMillis());
                        refreshDateTip();
                    }
                }
                break;
            }
            case removeId: {
                // Visibility serves as the target's attached flag: it is set VISIBLE on attach and
                // GONE on detach.
                if (removeView.getVisibility() == View.GONE) {
                    // Centres the target at the bottom. On a 1080x1920 screen with a 200x150
                    // target this gives x = 440, y = 1770.
                    removeParams.x = (screenSize[0] - removeView.getMeasuredWidth()) / 2;
                    removeParams.y = screenSize[1] - removeView.getMeasuredHeight();
                    windowManager.addView(removeView, removeParams);
                    removeView.setVisibility(View.VISIBLE);
                }
                if (isOverRemove()) {
                    removeIcon.setImageResource(ResourceIds.drawable.remove_active);
                } else {
                    removeIcon.setImageResource(ResourceIds.drawable.remove_normal);
                }
                break;
            }
        }
    }

    private void removePart(int id) {
        switch (id) {
            case ballId: {
                if (ballAdded) {
                    windowManager.removeView(ballView);
                    ballView.setVisibility(View.GONE);
                    ballAdded = false;
                }
                break;
            }
            case sideId: {
                if (sideAdded) {
                    windowManager.removeView(sideView);
                    sideView.setVisibility(View.GONE);
                    sideAdded = false;
                }
                break;
            }
            case panelId: {
                if (panelAdded) {
                    windowManager.removeView(panelView);
                    panelView.setVisibility(View.GONE);
                    panelAdded = false;
                }
                break;
            }
            case removeId: {
                // Dropping the ball on the remove area hides it until the next game start. Only
                // an attached target counts, as detached views all report the same position.
                if (removeView.getVisibility() == View.VISIBLE && isOverRemove()) {
                    removePart(ballId);
                    if (LocalConfig.getInstance().getFloatRemoved() == 0) {
                        // The toast appears only on the first change from shown to removed.
                        LocalConfig.getInstance().setFloatRemoved(1);
                        ToastUtil.show("下次启动游戏可重新显示浮标");
                    }
                }
                // The target is detached after the overlap test, whether or not the ball was
                // dropped on it.
                if (removeView.getVisibility() == View.VISIBLE) {
                    windowManager.removeView(removeView);
                    removeView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Compares by identity, and a null static activity matches nothing.
     */
    public static boolean isActivityCurrent(Activity activity) {
        return FloatWindow.activity != null && FloatWindow.activity == activity;
    }

    /**
     * Tests axis-aligned overlap from on-screen positions and measured sizes, with touching edges
     * counted as overlap. A 120px ball at (440, 1700) has its bottom at 1820, which is at or below
     * a target top of 1770, so the result is true.
     */
    private boolean isOverRemove() {
        int[] ballLoc = new int[2];
        ballView.getLocationOnScreen(ballLoc);
        int[] removeLoc = new int[2];
        removeView.getLocationOnScreen(removeLoc);
        int ballX = ballLoc[0];
        int ballY = ballLoc[1];
        int ballWidth = ballView.getMeasuredWidth();
        int ballHeight = ballView.getMeasuredHeight();
        int remX = removeLoc[0];
        int remY = removeLoc[1];
        int remWidth = removeView.getMeasuredWidth();
        int remHeight = removeView.getMeasuredHeight();
        if (ballX + ballWidth < remX || ballX > remX + remWidth
                || ballY + ballHeight < remY || ballY > remY + remHeight) {
            return false;
        }
        return true;
    }

    /**
     * Entry clicks run their action, close the panel and clear their badge, storing its version as
     * seen so the same version does not light again. The three user-info views share one action.
     */
    @Override
    public void onClick(View v) {
        if (v == avatarView || v == userIdText || v == vipIcon) {
            FloatActions.openUserCenter(activity, pointInfo31);
            togglePanel();
            StatsReporter.report(13);
        } else if (v == firstEntry) {
            FloatActions.openFirstEntry(activity);
            togglePanel();
            if (badge32.isShowRedPoint()) {
                badge32.setShowRedPoint(false);
                LocalConfig.getInstance().setFirstEntryVersion(badge32.getVersion());
            }
        } else if (v == secondEntry) {
            FloatActions.openSecondEntry(activity);
            togglePanel();
            if (badge33.isShowRedPoint()) {
                badge33.setShowRedPoint(false);
                LocalConfig.getInstance().setSecondEntryVersion(badge33.getVersion());
            }
            StatsReporter.report(14);
        } else if (v == thirdEntry) {
            FloatActions.openThirdEntry(activity);
            togglePanel();
            if (badge34.isShowRedPoint()) {
                badge34.setShowRedPoint(false);
                LocalConfig.getInstance().setThirdEntryVersion(badge34.getVersion());
            }
        } else if (v == helpEntry) {
            showNotice();
        } else if (v == menuEntry) {
            showHelp();
        } else if (v == closeButton) {
            addPart(ballId);
            removePart(panelId);
        } else if (v == hintText) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextHolder.getContext().startActivity(intent);
        } else if (v == copyText) {
            SysUtil.copyServiceContact(serviceName, serviceContact);
            togglePanel();
        }
    }

    /**
     * Closes the panel and restores the ball before the dialog opens. Title and body stay null
     * unless config supplied notice info.
     */
    private void showNotice() {
        NoticeDialog noticeDialog =
                new NoticeDialog(activity, noticeTitle, noticeBody);
        noticeDialog.setCanceledOnTouchOutside(true);
        removePart(panelId);
        addPart(ballId);
        noticeDialog.show();
    }

    /**
     * Used by a tap on the side button and by the menu entry. The side button is detached while
     * the dialog is open and re-added on dismiss, still subject to addPart's conditions.
     */
    private void showHelp() {
        HelpDialog helpDialog = new HelpDialog(activity);
        helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                addPart(sideId);
            }
        });
        helpDialog.setCanceledOnTouchOutside(true);
        removePart(sideId);
        removePart(panelId);
        addPart(ballId);
        helpDialog.show();
    }

    /**
     * Runs from the constructor and on each login broadcast. A section missing from config leaves
     * its fields as they were, and tasksEnabled likewise keeps its last value when there is no
     * task info.
     */
    private void loadUserData() {
        userInfo = UserManager.getUserInfo();
        if (ConfigManager.getInstance().getTaskInfo() != null) {
            tasksEnabled = ConfigManager.getInstance().getTaskSwitch() == 1;
        }
        if (tasksEnabled) {
            rank = ConfigManager.getInstance().getRank();
            SysUtil.setRank(rank);
        }
        if (ConfigManager.getInstance().getLinkInfo() != null) {
            linkUrl = ConfigManager.getInstance().getLinkInfo().getUrl();
            linkText = ConfigManager.getInstance().getLinkInfo().getText();
        }
        if (ConfigManager.getInstance().getNoticeInfo() != null) {
            noticeBody = ConfigManager.getInstance().getNoticeInfo().getContent();
            noticeTitle = ConfigManager.getInstance().getNoticeInfo().getTitle();
        }
        ServiceInfo serviceInfo = ConfigManager.getInstance().getServiceInfo();
        if (serviceInfo != null) {
            serviceName = serviceInfo.getName();
            serviceContact = serviceInfo.getContact();
        }
        refreshUi();
    }

    /**
     * The default avatar resource is passed as both the placeholder and the fallback.
     */
    private void refreshUi() {
        avatarLoader.loadImage(avatarView, ResourceIds.drawable.default_avatar,
                ResourceIds.drawable.default_avatar, UserManager.getAvatarUrl());
        userIdText.setText("" + UserManager.getUserId());
        // Falls back to fixed text when no link text is configured, and hides the hint entirely
        // when there is no URL.
        hintText.setText(TextUtils.isEmpty(linkText) ? "下载星河助手，领取更多福利" : linkText);
        hintText.setVisibility(TextUtils.isEmpty(linkUrl) ? View.GONE : View.VISIBLE);
        refreshDateTip();
    }

    /**
     * Compares calendar-day strings in the default time zone. A tip seen yesterday at 23:00 gives
     * a different day string at 08:00 today, so the tip shows again if tasks are enabled and the
     * side view is off.
     */
    private void refreshDateTip() {
        long timeStamp = LocalConfig.getInstance().getDailyTipTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        boolean isToday = TextUtils.equals(format.format(System.currentTimeMillis()),
                format.format(timeStamp));
        dailyTip.setVisibility(tasksEnabled && !isToday
                && !LocalConfig.getInstance().isSideViewEnabled() ? View.VISIBLE : View.GONE);
        newIcon.setVisibility(tasksEnabled ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the menu entry's space in the panel layout when tasks
        // are off.
        menuEntry.setVisibility(!tasksEnabled ? View.INVISIBLE : View.VISIBLE);
    }
}
