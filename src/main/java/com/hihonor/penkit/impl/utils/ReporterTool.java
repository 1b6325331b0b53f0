/*
 * Sends usage and error statistics for the stylus module over several channels. These are JSON
 * events via HiViewEx tagged with the stylus module context's app info, typed HiEvent objects via
 * HiView, text events via NotepadReportDispatcher, and IMonitorEx event streams. Most HiViewEx
 * paths return silently unless Utils.isMagic6() is true and the stylus module context exists.
 * Several also skip reporting while a monkey test is driving the device. The two error reporters
 * throttle each error code to one report per ONE_DAY, keeping the last report time through Utils
 * get/setLastErrorCodeTime under a separate key prefix for each kind of error.
 */
package com.hihonor.penkit.impl.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiView;
import com.hihonor.android.app.HiViewEx;
import com.hihonor.android.util.IMonitorEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.penkit.impl.model.BrushModel;
import com.hihonor.penkit.impl.model.HandWrite;
import com.hihonor.penkit.impl.note.manager.NotepadReportDispatcher;

import java.util.Locale;

/**
 * ReporterTool utils class
 *
 */
public class ReporterTool {
    /**
     * Event IDs sent with HiViewEx in this class; reportInfoByEventId builds a specific message
     * for only some of them.
     */
    public static final int PAINT_VIEW_EVENT_ID = 992170010;

    public static final int BRUSH_EVENT_ID = 992170011;

    public static final int BRUSH_COLOR_EVENT_ID = 992170012;

    public static final int HAND_WRITE_EVENT_ID = 992170013;

    public static final int GRID_SHOW_EVENT_ID = 992170014;

    public static final int IS_ONLY_PEN_SHOW_EVENT_ID = 992170015;

    public static final int STROKE_TYPE_ERASER_EVENT_ID = 992170016;

    public static final int STROKE_TYPE_LASSO_EVENT_ID = 992170017;

    public static final int PREDICT_EVENT_ID = 992170018;

    public static final int API_REPORTER_EVENT_ID = 992170019;

    public static final int RECOGNIZE_SHAPE_ID = 992170020;

    public static final int START_COLOR_PICKER = 992170021;

    public static final int SHAPE_EDIT_TYPE = 858;

    public static final int MATH_RECOGNIZE_EDIT_MENU_SELECT = 866;

    public static final int HANDWRITINGNOTE_LASSO_SELECT = 750;

    public static final int HANDWRITINGNOTE_LASSO_MOVE = 751;

    public static final int HANDWRITINGNOTE_LASSO_CANCEL = 752;

    public static final int HANDWRITINGNOTE_LASSO_POPWINDOW = 753;

    public static final int HANDWRITINGNOTE_LASSO_POP_CLICK = 754;

    public static final int HANDWRITINGNOTE_LASSO_SCALE = 755;

    /**
     * HiEvent IDs used by the throttled error reporters, which attach the raw error code as an int
     * field.
     */
    public static final int HANDWRITINGNOTE_SAVE_ERROR_CODE = 907022003;

    public static final int INPUT_ELEMENTS_ERROR_CODE = 907022005;

    public static final int AMPLIFIER_START = 859;

    public static final int AMPLIFIER_MENU_SELECT = 860;

    public static final int AMPLIFIER_ACROSS_PAGE = 861;

    public static final int AMPLIFIER_SCALE_NUMBER = 862;

    public static final int HAND_WRITING_NOTE_SAVE = 834;

    public static final int HAND_WRITING_NOTE_ELEMENT_CHANGE_ORDER = 894;

    /**
     * PACKAGE String
     */
    public static final String PACKAGE = "com.hihonor.featurelayer.sharedfeature.stylus";

    private static final String TAG = "ReporterTool";

    /**
     * Key prefixes for the stored last-report times, so a save error and an element error with the
     * same code are throttled independently.
     */
    private static final String KEY_SAVE_ERROR_CODE = "save_error_code_";

    private static final String KEY_ELEMENT_ERROR_CODE = "element_error_code_";

    /**
     * Pieces of the brace message assembled in reportOnceEventWithMsg.
     */
    private static final String BIG_BRACE_LEFT = "{";

    private static final String BIG_BRACE_RIGHT = "}";

    private static final String COLON = ":";

    // minimum interval between two reports of the same error code, in milliseconds
    private static final long ONE_DAY = 86400000L;

    private ReporterTool() {
    }

    public static void apiReporterData(Context context, String methodName, int resultCode) {
        // Returns before the payload is formatted; the module context is fetched again below for
        // putAppInfo.
        if (!Utils.isMagic6() || context == null || Utils.getStylusModuleContext() == null) {
            return;
        }
        HiViewEx.report(HiViewEx.byJson(API_REPORTER_EVENT_ID, ReporterData.apiReporterFormat(context, methodName,
                resultCode)).putAppInfo(Utils.getStylusModuleContext()));
    }

    private static boolean isMonkeyRunning() {
        // isUserAMonkey is true while the monkey UI exerciser drives the device, so its random
        // input is kept out of usage statistics.
        return ActivityManager.isUserAMonkey();
    }

    public static void reportBrushInfo(BrushModel brushModel) {
        if (isMonkeyRunning() || Utils.getStylusModuleContext() == null) {
            return;
        }
        if (!Utils.isMagic6()) {
            // does not support access monitor
            return;
        }
        // The brush model is serialized to JSON by GsonUtil and becomes the event content.
        HiViewEx.report(HiViewEx.byJson(BRUSH_EVENT_ID, GsonUtil.gsonString(brushModel))
                .putAppInfo(Utils.getStylusModuleContext()));
    }

    public static void reportHandWriteChangeOrder(Context context, int operationType, int operationMode) {
        if (context == null) {
            return;
        }
        // Goes through NotepadReportDispatcher, so none of the isMagic6 or monkey checks apply.
        // Keys are unquoted: type 1 with mode 0 gives "{type:1,isTop:0}".
        String content = String.format(Locale.ROOT, "{type:%d,isTop:%d}", operationType, operationMode);
        NotepadReportDispatcher.getInstance().reportEvent(HAND_WRITING_NOTE_ELEMENT_CHANGE_ORDER, content);
    }

    public static void reportHandWriteInfo(HandWrite handWrite) {
        if (!Utils.isMagic6()) {
            // does not support access monitor
            return;
        }
        if (isMonkeyRunning() || Utils.getStylusModuleContext() == null) {
            return;
        }
        HiViewEx.report(HiViewEx.byJson(HAND_WRITE_EVENT_ID, GsonUtil.gsonString(handWrite))
                .putAppInfo(Utils.getStylusModuleContext()));
    }

    public static void reportHandWriteSaveEvent(Context context, int operationType, long startTime, int count) {
        // Drops calls with a negative operation type or with fewer than one page.
        if (context == null || operationType < 0 || count < 1) {
            return;
        }
        // Duration is the milliseconds elapsed since startTime at the moment of this call. For
        // example, type 2, a startTime 5000 ms ago and 3 pages give
        // "{type:2,duration:5000,pages:3}".
        String content = String.format(Locale.ROOT, "{type:%d,duration:%d,pages:%d}", operationType,
            System.currentTimeMillis() - startTime, count);
        NotepadReportDispatcher.getInstance().reportEvent(HAND_WRITING_NOTE_SAVE, content);
    }

    public static void reportHandWritingNoteSaveError(int errorCode) {
        long lastReportTime = Utils.getLastErrorCodeTime(String.valueOf(errorCode), KEY_SAVE_ERROR_CODE);
        long currentTime = System.currentTimeMillis();
        // The comparison is strict. With the last report at T, a call at T+86400000 is still
        // suppressed, and one millisecond later it is sent.
        if ((currentTime - lastReportTime) > ONE_DAY) {
            HiEvent event = new HiEvent(HANDWRITINGNOTE_SAVE_ERROR_CODE);
            event.putInt("errorCode", errorCode);
            HiView.report(event);
            // The time is stored only after a report is sent, so suppressed calls do not push the
            // window forward.
            Utils.setLastErrorCodeTime(String.valueOf(errorCode), KEY_SAVE_ERROR_CODE);
        } else {
            Log.i(TAG, "time is not up: " + errorCode);
        }
    }

    /**
     * report event with message by context
     *
     * @param context context
     * @param eventId eventId
     * @param msg message content
     */

    public static void reportHiEventByContext(Context context, int eventId, String msg) {
        if (context == null) {
            Log.w(TAG, "reportHiEventByContext context is null");
            return;
        }
        // Normalizes a null or empty message to "" so byContent always gets a string.
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }

        // NoExtAPIException and NoClassDefFoundError are caught and logged, so a missing reporting
        // class or extension API leaves the caller running.
        try {
            HiViewEx.report(HiViewEx.byContent(eventId, context, msg));
        } catch (NoExtAPIException | NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError");
        }

    }

    /**
     * value is formatted with %s, %d or %b depending on the event. The %d cases need an integral
     * boxed value, or String.format throws IllegalFormatConversionException.
     */
    public static <T> void reportInfoByEventId(Context context, int eventId, T value) {
        if (!Utils.isMagic6() || isMonkeyRunning() || Utils.getStylusModuleContext() == null || context == null) {
            return;
        }
        String packageName = context.getPackageName();
        String message = "";
        // An eventId with no case here is still reported, with an empty message.
        switch (eventId) {
            case PAINT_VIEW_EVENT_ID:
                message = String.format(Locale.ENGLISH, "{packageName:%s,duration:%s}", packageName, value);
                break;
            case BRUSH_COLOR_EVENT_ID:
                message = String.format(Locale.ENGLISH, "{packageName:%s,penColor:%d}", packageName, value);
                break;
            case START_COLOR_PICKER:
                // This case and RECOGNIZE_SHAPE_ID ignore value and carry only the package name.
                message = String.format(Locale.ENGLISH, "{OPEN_COLOR_PICKER:%s}", packageName);
                break;
            case GRID_SHOW_EVENT_ID:
                message = String.format(Locale.ENGLISH, "{packageName:%s,gridShow:%d}", packageName, value);
                break;
            case IS_ONLY_PEN_SHOW_EVENT_ID:
                message = String.format(Locale.ENGLISH, "{packageName:%s,isOnlyPenShow:%b}", packageName, value);
                break;
            case STROKE_TYPE_ERASER_EVENT_ID:
                message = String.format(Locale.ENGLISH, "{packageName:%s,eraserMode:%d}", packageName, value);
                break;
            case STROKE_TYPE_LASSO_EVENT_ID:
                message = String.format(Locale.ENGLISH, "{packageName:%s,lassoAction:%s}", packageName, value);
                break;
            case RECOGNIZE_SHAPE_ID:
                message = String.format(Locale.ENGLISH, "{packageName:%s}", packageName);
                break;
            default:
                break;
        }
        HiViewEx.report(HiViewEx.byJson(eventId, message).putAppInfo(Utils.getStylusModuleContext()));
    }

    public static void reportInputElementsError(int errorCode, String errorType) {
        long lastReportTime = Utils.getLastErrorCodeTime(String.valueOf(errorCode), KEY_ELEMENT_ERROR_CODE);
        long currentTime = System.currentTimeMillis();
        // Same one-day throttle as reportHandWritingNoteSaveError, keyed with the element prefix,
        // and errorType is also sent as a string field.
        if ((currentTime - lastReportTime) > ONE_DAY) {
            HiEvent event = new HiEvent(INPUT_ELEMENTS_ERROR_CODE);
            event.putInt("errorCode", errorCode);
            event.putString("errorType", errorType);
            HiView.report(event);
            Utils.setLastErrorCodeTime(String.valueOf(errorCode), KEY_ELEMENT_ERROR_CODE);
        } else {
            Log.i(TAG, "time is not up: " + errorCode);
        }
    }

    public static void reportMonitorInfo(Context context, int eventId, int errorType, int errorCode) {
        if (context == null) {
            return;
        }
        // Delegates to the String overload using the caller's package name.
        reportMonitorInfo(context.getPackageName(), eventId, errorType, errorCode);
    }

    /**
     * on once event count
     *
     * @param context context
     * @param eventId eventId
     */

    public static void reportOnceEventCount(Context context, int eventId) {
        if (context == null) {
            Log.w(TAG, "reportOnceEventCount context is null");
            return;
        }
        // An empty message makes the event count one occurrence only.
        reportHiEventByContext(context, eventId, "");
    }

    public static void reportOnceEventWithMsg(Context context, int eventId, String key, long info) {
        if (context == null) {
            Log.w(TAG, "reportOnceEventWithLongValue error");
            return;
        }
        // Key and value are joined without quotes: key "pages" with info 12 gives "{pages:12}".
        String msg = BIG_BRACE_LEFT + key + COLON + info + BIG_BRACE_RIGHT;
        reportHiEventByContext(context, eventId, msg);
    }

    public static void reportPredictInfo(String intervalShow) {
        if (!Utils.isMagic6()) {
            // does not support access
            return;
        }
        if (isMonkeyRunning() || Utils.getStylusModuleContext() == null) {
            return;
        }
        // Builds the event field by field instead of from JSON, sending intervalShow under
        // "ProcessName".
        HiEventEx hiEventEx = new HiEventEx(PREDICT_EVENT_ID);
        hiEventEx.putString("ProcessName", intervalShow).putAppInfo(Utils.getStylusModuleContext());
        HiViewEx.report(hiEventEx);
    }

    // sends a monitor event with package name, error type and error code
    public static void reportMonitorInfo(String pkgName, int eventId, int errorType, int errorCode) {
        // The stream is opened, filled, sent and then closed, in that order, for each call.
        IMonitorEx.EventStreamEx es = IMonitorEx.openEventStream(eventId);
        es.setParam(es, "PACKAGE_NAME", pkgName).setParam(es, "ERROR_TYPE", errorType)
                .setParam(es, "ERROR_CODE", errorCode);
        IMonitorEx.sendEvent(es);
        IMonitorEx.closeEventStream(es);

    }
}
