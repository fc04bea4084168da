/*
 * Robolectric tests that start the example GameActivity, which brings up the float window, and
 * check its windows, touch handling, timers, broadcasts, dialogs and server calls. Each test
 * starts a fresh SdkServerStub, points HttpHelper at it, clears every ConfigManager part and signs
 * in user 1001. Windows are found by scanning the shadow WindowManager for a root holding a given
 * view id. Requests run on real background threads, so tests that need an answer poll with waitFor
 * or settle, which sleep and then drain the paused main looper; timed behaviour is driven with
 * idleFor instead.
 */
package com.tallerel.sdk.common.floatwindow;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallerel.sdk.common.core.ConfigManager;
import com.tallerel.sdk.common.core.ContextHolder;
import com.tallerel.sdk.common.entity.LinkInfo;
import com.tallerel.sdk.common.entity.NoticeInfo;
import com.tallerel.sdk.common.entity.ServiceInfo;
import com.tallerel.sdk.common.entity.TaskInfo;
import com.tallerel.sdk.common.user.UserInfo;
import com.tallerel.sdk.common.user.UserManager;
import com.tallerel.sdk.common.utils.DisplayUtil;
import com.tallerel.sdk.common.utils.LocalConfig;
import com.tallerel.sdk.common.utils.ResourceIds;
import com.tallerel.sdk.example.GameActivity;
import com.tallerel.sdk.request.HttpHelper;
import com.tallerel.sdk.stub.SdkServerStub;
import com.tallerel.sdk.ui.dialog.HelpDialog;
import com.tallerel.sdk.ui.widget.RedPointImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The float window as the example game runs it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * The exact red-point request the tests expect after start for user 1001.
     */
    private static final String RED_POINTS = "/redpoints?type=1&userId=1001";
    private SdkServerStub server;
    private ActivityController<GameActivity> controller;
    /**
     * {width, height} in pixels, read once per test.
     */
    private int[] screen;
    /**
     * 48 dp in pixels, the ball size that the position asserts rely on.
     */
    private int ballSize;

    @Before
    public void setUp() throws IOException {
        server = new SdkServerStub();
        // Must come before startGame so every URL the window builds points at this server.
        HttpHelper.setBaseUrl(server.url());
        // What the SDK's login does before the game starts: context, config and the user.
        ContextHolder.init(RuntimeEnvironment.getApplication());
        // ConfigManager is a process-wide singleton, so each part is cleared to stop one test's
        // config from leaking into the next.
        ConfigManager config = ConfigManager.getInstance();
        config.setTaskInfo(null);
        config.setLinkInfo(null);
        config.setNoticeInfo(null);
        config.setServiceInfo(null);
        // User 1001 is the id that RED_POINTS and the expected page and stats URLs contain.
        UserManager.setUserInfo(new UserInfo(1001, null));
        screen = DisplayUtil.getScreenSize();
        // Computed after init, because DisplayUtil reads the application context.
        ballSize = DisplayUtil.dip2px(48);
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started.
        server.stop();
    }

    @Test
    public void showAttachesTheBallTuckedAtTheLeftMiddleAndAsksForRedPoints() throws Exception {
        startGame();
        View ball = window(ResourceIds.id.iv_ball);
        // Tucked means half off the left edge: with a 96 px ball x is -48, and y centres the ball
        // vertically.
        assertEquals(-ballSize / 2, params(ball).x);
        assertEquals((screen[1] - ballSize) / 2, params(ball).y);
        assertTrue(FloatWindow.isFloatShown());
        // The request goes out on a background thread, so it is polled for.
        waitFor(() -> server.requests.contains(RED_POINTS));
    }

    @Test
    public void nothingShowsForASignedOutUser() {
        UserManager.setUserInfo(null);
        startGame();
        // No ball window at all, not just a hidden one.
        assertNull(window(ResourceIds.id.iv_ball));
    }

    @Test
    public void ballTucksThreeSecondsAfterItsLastMove() {
        startGame();
        View ball = window(ResourceIds.id.iv_ball);
        // A touch brings the ball out to x 0 at once.
        touch(ball, ACTION_DOWN, 10, 250);
        assertEquals(0, params(ball).x);
        idleFor(2000);
        touch(ball, ACTION_MOVE, 100, 250);
        touch(ball, ACTION_UP, 100, 250);
        // The 3 s tuck timer restarts on release: 2 s after the down and 2 s after the up it is
        // still out, and one more second reaches 3 s after the up, so it tucks.
        idleFor(2000);
        assertEquals(0, params(ball).x);
        idleFor(1000);
        assertEquals(-ballSize / 2, params(ball).x);
    }

    @Test
    public void tapOpensThePanelInTheBallsPlaceAndClosingBringsTheBallBack() throws Exception {
        startGame();
        tapBall();
        // The panel replaces the ball's window rather than covering it.
        assertNull(window(ResourceIds.id.iv_ball));
        assertNotNull(window(ResourceIds.id.iv_close));
        // Opening the panel reports stats event 11.
        waitFor(() -> server.requests.contains("/stats?event=11&userId=1001"));
        find(ResourceIds.id.iv_close).performClick();
        assertNull(window(ResourceIds.id.iv_close));
        tapBall();
        // A down at the screen's bottom-right corner also closes the panel and brings back the
        // ball, as the close button does.
        touch(window(ResourceIds.id.iv_close), ACTION_DOWN, screen[0] - 1, screen[1] - 1);
        assertNull(window(ResourceIds.id.iv_close));
        assertNotNull(window(ResourceIds.id.iv_ball));
    }

    @Test
    public void dropOnTheRemoveTargetRemovesTheBallUntilTheNextStart() {
        startGame();
        View ball = window(ResourceIds.id.iv_ball);
        // 64 dp, the remove target's size in pixels.
        int removeSize = DisplayUtil.dip2px(64);
        touch(ball, ACTION_DOWN, 10, 250);
        touch(ball, ACTION_MOVE, 200, 100);
        // While dragged, the ball is centred on the finger: x 200 minus half the ball.
        assertEquals(200 - ballSize / 2, params(ball).x);
        View remove = window(ResourceIds.id.iv_remove);
        // The remove target sits centred at the bottom edge, appearing only once a drag starts.
        assertEquals((screen[0] - removeSize) / 2, params(remove).x);
        assertEquals(screen[1] - removeSize, params(remove).y);
        assertImage(ResourceIds.drawable.remove_normal, find(ResourceIds.id.iv_remove));
        // Dropped away from the target it snaps back to the left edge.
        touch(ball, ACTION_UP, 200, 100);
        assertEquals(0, params(ball).x);
        assertNull(window(ResourceIds.id.iv_remove));
        touch(ball, ACTION_DOWN, 10, 100);
        touch(ball, ACTION_MOVE, screen[0] / 2, screen[1]);
        touch(ball, ACTION_MOVE, screen[0] / 2, screen[1]);
        assertImage(ResourceIds.drawable.remove_active, find(ResourceIds.id.iv_remove));
        // Dropped on the target: both windows go, a toast shows and float_removed is stored as 1.
        touch(ball, ACTION_UP, screen[0] / 2, screen[1]);
        assertNull(window(ResourceIds.id.iv_ball));
        assertNull(window(ResourceIds.id.iv_remove));
        assertEquals("下次启动游戏可重新显示浮标", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LocalConfig.getInstance().getFloatRemoved());
        // After the activity is destroyed and started again the ball shows despite the stored
        // flag, as the toast says.
        controller.pause().stop().destroy();
        startGame();
        assertNotNull(window(ResourceIds.id.iv_ball));
    }

    @Test
    public void sideButtonOpensHelpTucksToTheNearerEdgeAndMoves() {
        // Tasks switched on with rank 3; the side button also needs the local switch on.
        ConfigManager.getInstance().setTaskInfo(new TaskInfo(1, 3));
        LocalConfig.getInstance().setSideViewEnabled(true);
        startGame();
        // With the side button enabled the daily tip stays hidden.
        assertEquals(View.GONE, find(ResourceIds.id.tv_daily_tip).getVisibility());
        View side = window(ResourceIds.id.iv_side);
        int sideSize = DisplayUtil.dip2px(40);
        // Tucked half off the left edge like the ball, with its 40 dp size.
        assertEquals(-sideSize / 2, params(side).x);
        Dialog help = tapSide(side);
        assertEquals("当前等级：3", text(help.findViewById(ResourceIds.id.tv_help_rank)));
        // The side button's window is removed while help is open and only comes back after the
        // dismiss and an idle.
        assertNull(window(ResourceIds.id.iv_side));
        help.dismiss();
        idle();
        assertNotNull(window(ResourceIds.id.iv_side));
        // Released past the middle it snaps flush right, and tucks there 3 s after the release.
        touch(side, ACTION_DOWN, 5, 150);
        idleFor(2000);
        touch(side, ACTION_MOVE, 300, 150);
        touch(side, ACTION_UP, 300, 150);
        assertEquals(screen[0] - sideSize, params(side).x);
        idleFor(2000);
        assertEquals(screen[0] - sideSize, params(side).x);
        idleFor(1000);
        // Tucked at the right edge means half off screen: width minus half the button.
        assertEquals(screen[0] - sideSize / 2, params(side).x);
        // Switched off in the help dialog, it stays away.
        help = tapSide(side);
        // The click turns the switch off, which HelpDialog's listener stores in LocalConfig.
        help.findViewById(ResourceIds.id.sw_side_view).performClick();
        help.dismiss();
        idle();
        assertNull(window(ResourceIds.id.iv_side));
    }

    @Test
    public void userCenterAndEntriesOpenTheirPagesAndMarkTheirRedPointsSeen() throws Exception {
        // Module 31 is the user center and 32 the first entry, as the stored versions asserted
        // below show; org.json accepts the unquoted keys and single quotes.
        server.redPoints = "[{moduleId:31,state:1,version:'u1'},{moduleId:32,state:1,version:'f1'}]";
        startGame();
        RedPointImageView ballDot = (RedPointImageView) find(ResourceIds.id.iv_ball);
        // The ball's dot appears once the red-point answer reaches the main thread.
        waitFor(ballDot::isShowRedPoint);
        tapBall();
        RedPointImageView badge = (RedPointImageView) find(ResourceIds.id.iv_first_entry_badge);
        assertTrue(badge.isShowRedPoint());
        find(ResourceIds.id.layout_first_entry).performClick();
        assertOpened(server.url() + "/entry/1?userId=1001");
        // Opening the entry clears its badge and stores its version as seen.
        assertFalse(badge.isShowRedPoint());
        assertEquals("f1", LocalConfig.getInstance().getFirstEntryVersion());
        tapBall();
        // The avatar opens the user center, storing u1 and reporting stats event 13.
        find(ResourceIds.id.iv_avatar).performClick();
        assertOpened(server.url() + "/user-center?userId=1001");
        assertEquals("u1", LocalConfig.getInstance().getUserCenterVersion());
        waitFor(() -> server.requests.contains("/stats?event=13&userId=1001"));
    }

    @Test
    public void helpEntryShowsTheConfiguredNotice() {
        ConfigManager.getInstance().setNoticeInfo(new NoticeInfo("维护公告", "今晚停服维护"));
        startGame();
        tapBall();
        find(ResourceIds.id.layout_help).performClick();
        // The latest dialog is the notice; the ball window is expected back while it shows.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("维护公告", text(notice.findViewById(ResourceIds.id.tv_notice_title)));
        assertEquals("今晚停服维护", text(notice.findViewById(ResourceIds.id.tv_notice_content)));
        assertNotNull(window(ResourceIds.id.iv_ball));
    }

    @Test
    public void menuEntryShowsOnlyWithTasksOnAndOpensHelp() {
        startGame();
        tapBall();
        View menu = find(ResourceIds.id.layout_menu);
        // INVISIBLE, not GONE, while tasks are off, so it still keeps its space in the layout.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        ConfigManager.getInstance().setTaskInfo(new TaskInfo(1, 2));
        // The new TaskInfo reaches the open panel after a fresh sign-in, whose LOGIN_SUCCESS
        // broadcast makes the window reload; idle delivers the broadcast.
        UserManager.setUserInfo(new UserInfo(1001, null));
        idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
    }

    @Test
    public void hintShowsTheBuiltInTextWithoutLinkTextAndOpensTheUrl() {
        // A link with null text: the hint falls back to its built-in string and still opens the
        // URL.
        ConfigManager.getInstance().setLinkInfo(new LinkInfo(server.url() + "/app", null));
        startGame();
        tapBall();
        View hint = find(ResourceIds.id.tv_hint);
        assertEquals("下载星河助手，领取更多福利", text(hint));
        hint.performClick();
        assertOpened(server.url() + "/app");
    }

    @Test
    public void copyPutsTheServiceContactOnTheClipboard() {
        ConfigManager.getInstance().setServiceInfo(new ServiceInfo("客服QQ", "800800"));
        startGame();
        tapBall();
        find(ResourceIds.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) ContextHolder.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's text is the contact, and the toast names the service.
        assertEquals("800800", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("客服QQ"));
    }

    @Test
    public void redPointsMarkTheBallAndEntriesOnlyInStateOne() throws Exception {
        // Module 33 is in state 0, so the second entry gets no badge even with a version never
        // seen.
        server.redPoints = "[{moduleId:31,state:1,version:'u1'},{moduleId:32,state:1,version:'f2'},"
                + "{moduleId:33,state:0,version:'s1'}]";
        startGame();
        waitFor(((RedPointImageView) find(ResourceIds.id.iv_ball))::isShowRedPoint);
        tapBall();
        assertTrue(((RedPointImageView) find(ResourceIds.id.iv_first_entry_badge)).isShowRedPoint());
        assertFalse(((RedPointImageView) find(ResourceIds.id.iv_second_entry_badge)).isShowRedPoint());
    }

    @Test
    public void seenVersionsEmptyListsAndFailedRequestsMarkNothing() throws Exception {
        // The stored seen versions match the first answer, so nothing is new; the loop also tries
        // an empty list and a null answer, for which the request fails.
        LocalConfig.getInstance().setUserCenterVersion("u1");
        LocalConfig.getInstance().setFirstEntryVersion("f1");
        for (String answer : new String[]{"[{moduleId:31,state:1,version:'u1'},"
                + "{moduleId:32,state:1,version:'f1'}]", "[]", null}) {
            server.redPoints = answer;
            server.requests.clear();
            startGame();
            // Here the expected result is that no dot appears, which waitFor cannot detect, so the
            // test waits until the answer has surely arrived.
            settle(RED_POINTS);
            assertFalse(((RedPointImageView) find(ResourceIds.id.iv_ball)).isShowRedPoint());
            tapBall();
            assertFalse(((RedPointImageView) find(ResourceIds.id.iv_first_entry_badge)).isShowRedPoint());
            // Ends the activity so the next round starts a fresh window.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void broadcastsHideAndShowTheBallAndHidingClosesThePanel() {
        startGame();
        View ball = window(ResourceIds.id.iv_ball);
        // Hiding keeps the ball's window attached but GONE, and isFloatShown follows it.
        broadcast("com.tallerel.sdk.HIDE_FLOAT_VIEW");
        assertEquals(View.GONE, ball.getVisibility());
        assertFalse(FloatWindow.isFloatShown());
        broadcast("com.tallerel.sdk.SHOW_FLOAT_VIEW");
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertTrue(FloatWindow.isFloatShown());
        tapBall();
        // Hiding with the panel open removes the panel's window as well.
        broadcast("com.tallerel.sdk.HIDE_FLOAT_VIEW");
        assertNull(window(ResourceIds.id.iv_close));
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void loginSuccessReloadsUserAndConfigIntoThePanel() {
        startGame();
        tapBall();
        assertEquals("1001", text(find(ResourceIds.id.tv_user_id)));
        assertEquals(View.GONE, find(ResourceIds.id.tv_hint).getVisibility());
        ConfigManager.getInstance().setLinkInfo(new LinkInfo(server.url() + "/app", "领取礼包"));
        // The new sign-in reloads the open panel: the user id and the link text, which now also
        // makes the hint visible.
        UserManager.setUserInfo(new UserInfo(2002, null));
        idle();
        assertEquals("2002", text(find(ResourceIds.id.tv_user_id)));
        assertEquals("领取礼包", text(find(ResourceIds.id.tv_hint)));
        assertEquals(View.VISIBLE, find(ResourceIds.id.tv_hint).getVisibility());
    }

    @Test
    public void dailyTipShowsUntilThePanelOpensThatDay() {
        ConfigManager.getInstance().setTaskInfo(new TaskInfo(1, 3));
        startGame();
        View tip = find(ResourceIds.id.tv_daily_tip);
        // The tip shows on start until the panel opens; after that it stays hidden even when the
        // activity is created again.
        assertEquals(View.VISIBLE, tip.getVisibility());
        tapBall();
        assertEquals(View.GONE, tip.getVisibility());
        controller.pause().stop().destroy();
        startGame();
        assertEquals(View.GONE, find(ResourceIds.id.tv_daily_tip).getVisibility());
    }

    @Test
    public void hideDetachesEveryWindowAndForgetsTheActivity() {
        ConfigManager.getInstance().setTaskInfo(new TaskInfo(1, 3));
        LocalConfig.getInstance().setSideViewEnabled(true);
        startGame();
        // A drag is begun so the remove target is up too; destroying the activity must detach it
        // along with the ball and side windows.
        touch(window(ResourceIds.id.iv_ball), ACTION_DOWN, 10, 250);
        touch(window(ResourceIds.id.iv_ball), ACTION_MOVE, 100, 250);
        assertNotNull(window(ResourceIds.id.iv_remove));
        assertNotNull(window(ResourceIds.id.iv_side));
        GameActivity activity = controller.get();
        // isActivityCurrent reports whether the window is tied to this activity; the destroy below
        // is expected to clear it.
        assertTrue(FloatWindow.isActivityCurrent(activity));
        controller.pause().stop().destroy();
        assertNull(window(ResourceIds.id.iv_ball));
        assertNull(window(ResourceIds.id.iv_side));
        assertNull(window(ResourceIds.id.iv_remove));
        assertFalse(FloatWindow.isActivityCurrent(activity));
    }

    @Test
    public void showAfterHideStartsAgainOverTheSameActivity() {
        UserManager.setUserInfo(null);
        startGame();
        UserManager.setUserInfo(new UserInfo(1001, null));
        // A second FloatWindow on the same activity after the first found no user: show, hide and
        // show again must leave a working panel and help entry.
        FloatWindow floatWindow = new FloatWindow(controller.get());
        floatWindow.show();
        floatWindow.hide();
        floatWindow.show();
        assertTrue(FloatWindow.isActivityCurrent(controller.get()));
        tapBall();
        find(ResourceIds.id.layout_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void avatarShowsTheDefaultThenTheServedImageOrTheDefaultOnFailure() throws Exception {
        startGame();
        tapBall();
        ImageView avatar = (ImageView) find(ResourceIds.id.iv_avatar);
        UserManager.setUserInfo(new UserInfo(1001, server.url() + "/avatar.png"));
        // Runs one queued main-thread task so the placeholder is in place before the download's
        // callback can run.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertImage(ResourceIds.drawable.default_avatar, avatar);
        // The served image is 32 px wide, which tells it apart from the default drawable.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 32);
        UserManager.setUserInfo(new UserInfo(1001, server.url() + "/missing.png"));
        // A failed download shows the default avatar again.
        settle("/missing.png");
        assertImage(ResourceIds.drawable.default_avatar, avatar);
    }

    private void startGame() {
        // setup drives create, start, resume and visible; the idle then runs whatever the window
        // posted.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
    }

    /**
     * The root of the float window's window that holds the view, or null while it is detached.
     */
    private View window(int id) {
        // The float window's windows are views added to the activity's WindowManager; each root is
        // searched for the id.
        ShadowWindowManagerImpl windowManager = Shadow.extract(controller.get().getWindowManager());
        for (View root : windowManager.getViews()) {
            if (root.findViewById(id) != null) {
                return root;
            }
        }
        // Null means no attached window holds the view.
        return null;
    }

    private View find(int id) {
        // Throws NullPointerException when no window holds the view, so use window() to check for
        // absence.
        return window(id).findViewById(id);
    }

    private static WindowManager.LayoutParams params(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void touch(View view, int action, int x, int y) {
        // Both times are 0 and the event goes straight to the view; the idle then runs anything
        // the handler posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private void tapBall() {
        // A down and an up at the same point with no time between count as a tap.
        touch(window(ResourceIds.id.iv_ball), ACTION_DOWN, 10, 250);
        touch(window(ResourceIds.id.iv_ball), ACTION_UP, 10, 250);
    }

    private static Dialog tapSide(View side) {
        touch(side, ACTION_DOWN, 5, 5);
        touch(side, ACTION_UP, 5, 5);
        Dialog help = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is a HelpDialog that is showing.
        assertTrue(help instanceof HelpDialog && help.isShowing());
        return help;
    }

    private static void broadcast(String action) {
        ContextHolder.getContext().sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idle is what delivers the broadcast.
        idle();
    }

    private static void assertOpened(String url) {
        // Consumes the next activity start Robolectric recorded, so each call checks the next page
        // opened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    private static void assertImage(int drawable, View view) {
        // Compares constant states, which drawables loaded from one resource share, instead of
        // drawable instances.
        assertSame(ContextHolder.getContext().getDrawable(drawable).getConstantState(),
                ((ImageView) view).getDrawable().getConstantState());
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so posted tasks run only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Advances the looper's clock, running delayed tasks that fall due, such as the 3 s tuck.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the background requests answer until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries 10 ms apart, about 5 s, before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Answers from background threads are posted to the main looper, so idling is what
            // delivers them.
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits until the stand-in has answered the request and its answer has reached the main thread.
     */
    private void settle(String request) throws InterruptedException {
        waitFor(() -> server.requests.contains(request));
        // A logged request does not mean its callback has been posted yet, so the sleep gives it
        // time before idle runs it.
        Thread.sleep(200);
        idle();
    }
}
