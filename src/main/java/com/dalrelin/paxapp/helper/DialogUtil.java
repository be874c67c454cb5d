/*
 * Builds the app's Android dialogs. Each factory creates a PassengerDialog, inflates a layout into
 * it, fills in the texts and often attaches a default dismiss handler to one button. It then
 * stores the important views on the dialog, so callers can attach their own listeners afterwards.
 * PassengerDialog holds those views plus an optional width and height, and it applies the size
 * only inside show(). The usual order is: call a factory, attach listeners or change views through
 * the dialog's getters and setters, optionally call setWidth or setHeight, and then call show().
 * Many overloads take string resource ids instead of text, and they either delegate to another
 * factory or resolve the text through setText(int) or Context.getString.
 */
package com.dalrelin.paxapp.helper;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmetor.gbpassenger.R;
import com.dalrelin.paxapp.view.AdaptiveLinearLayoutManager;
import com.dalrelin.paxapp.view.LineLinearLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * The suppression covers the raw AdapterView field and the raw ArrayAdapter built from an untyped
 * ArrayList in createListViewChooseDialog. It also covers deprecated calls such as the
 * one-argument Html.fromHtml.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class DialogUtil {

    // Callback for createListViewChooseDialog. It receives the clicked row view, its position in
    // the items list and the adapter's row id, and it runs before the dialog dismisses itself.
    public interface DialogListViewChooseListener {
        public void OnClickListener(View view, int position, long id);
    }

    // A Dialog that remembers the views a factory found in its layout, so code that holds only the
    // dialog can reach its buttons, lists and progress widgets later. The width and height fields
    // are read only in show(), so size changes take effect at the next show.
    public static class PassengerDialog extends Dialog {

        /**
         * Set by the factories that register an ok button. When it stays null, setOkClickListener
         * silently does nothing.
         */
        private Button okBtn;
        private Button otherBtn;
        /**
         * Every button of createVerticalDialog, in inflation order. It stays null for dialogs from
         * the other factories.
         */
        private Button[] allButtons;
        private TextView titleView;
        /**
         * A raw AdapterView so that one field can hold the ListView from any of the list
         * factories. setLvItemClickListener works only after this is set.
         */
        private AdapterView lv;
        private GridView gv;
        private RecyclerView mRecyclerView;
        /**
         * Zero means unset. show() then uses the full display width and leaves the height to the
         * theme and layout.
         */
        private int width, height;
        private ProgressBar progressBar;
        private TextView tvProgress;

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public TextView getTvProgress() {
            return tvProgress;
        }

        public void setTvProgress(TextView tvProgress) {
            this.tvProgress = tvProgress;
        }

        public PassengerDialog(Context context, int theme) {
            super(context, theme);
        }

        /**
         * The gravity places the window, for example Gravity.BOTTOM for the pickers further down.
         * Touch-outside cancelling is switched on here by default, and on Android that also makes
         * the dialog cancelable. Factories that want a modal dialog therefore call
         * setCancelable(false) and setCanceledOnTouchOutside(false) afterwards.
         */
        public PassengerDialog(Context context, int theme, int gravity) {
            super(context, theme);
            setCanceledOnTouchOutside(true);

            Window window = getWindow();
            window.setGravity(gravity);
        }

        /**
         * Writes straight to the window, so it works whether or not the dialog is already showing.
         */
        public void setGravity(int gravity) {
            getWindow().setGravity(gravity);
        }

        @Override
        public void setCanceledOnTouchOutside(boolean cancel) {
            super.setCanceledOnTouchOutside(cancel);
        }

        /**
         * Writes the size into the window attributes just before showing. With width 0 on a
         * 1080-pixel-wide display, params.width becomes 1080; after setWidth(1055) it is 1055. The
         * height is written only when it is positive, so a zero keeps whatever the window already
         * had. Any exception from setting attributes or showing is printed and not rethrown, so
         * the caller gets no error signal.
         */
        @Override
        public void show() {
            try {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                if (width > 0) {
                    params.width = width;
                } else {
                    params.width = getMaxDialogWidth(getContext());
                }
                if (height > 0) {
                    params.height = height;
                }
                getWindow().setAttributes(params);
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setOkButton(Button okBtn) {
            this.okBtn = okBtn;
        }

        public void setOtherButton(Button otherBtn) {
            this.otherBtn = otherBtn;
        }

        public Button getOtherButton() {
            return otherBtn;
        }

        public Button getOkButton() {
            return okBtn;
        }

        /**
         * Keeps the caller's array reference as is, so later writes to that array are seen through
         * getAllButtons.
         */
        public void setAllButtons(Button[] allBtns) {
            this.allButtons = allBtns;
        }

        public Button[] getAllButtons() {
            return allButtons;
        }

        public void setListView(AdapterView lv) {
            this.lv = lv;
        }

        public RecyclerView getRecyclerView() {
            return mRecyclerView;
        }

        public void setRecyclerView(RecyclerView mRecyclerView) {
            this.mRecyclerView = mRecyclerView;
        }

        public AdapterView getListView() {
            return lv;
        }

        public GridView getGridView() {
            return gv;
        }

        public void setGridView(GridView gridView) {
            this.gv = gridView;
        }

        /**
         * Does nothing when the listener is null or no ok button was registered, as with
         * createLoadingDialog. A View keeps only one click listener, so this replaces any listener
         * the factory attached. A replacement must dismiss the dialog itself if closing is wanted.
         */
        public void setOkClickListener(View.OnClickListener listener) {
            if (listener != null && okBtn != null) {
                okBtn.setOnClickListener(listener);
            }
        }

        /**
         * Same null rules as setOkClickListener. In factories whose other button dismisses by
         * default, calling this replaces that dismiss handler.
         */
        public void setOtherClickListener(View.OnClickListener listener) {
            if (listener != null && otherBtn != null) {
                otherBtn.setOnClickListener(listener);
            }
        }

        /**
         * Works only after a factory called setListView. The list factories also accept a listener
         * directly, and a call here overrides that one.
         */
        public void setLvItemClickListener(AdapterView.OnItemClickListener listener) {
            if (listener != null && lv != null) {
                lv.setOnItemClickListener(listener);
            }
        }

        /**
         * Same rule, for the grid registered by createGridViewDialog.
         */
        public void setGvItemClickListener(AdapterView.OnItemClickListener listener) {
            if (listener != null && gv != null) {
                gv.setOnItemClickListener(listener);
            }
        }

        /**
         * The current display width in pixels, read at call time, so it follows the screen
         * orientation at that moment.
         */
        public int getMaxDialogWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * In pixels. It takes effect only at the next show(), where any positive value overrides
         * the full-width default.
         */
        public void setWidth(int width) {
            this.width = width;
        }

        /**
         * 90 percent of the display height, truncated by the int cast: 1920 pixels gives 1728.
         * Callers can pass the result to setHeight.
         */
        public int getDialogMaxHeight(Context context) {
            return (int) (context.getResources().getDisplayMetrics().heightPixels * 0.9f);
        }

    }

    // Private so that the class is used only through its static factories.
    private DialogUtil() {
    }

    /**
     * 通用提示框
     *
     * @param context
     * @param title
     * @param message
     * @param leftStr
     * @param rightStr
     * @return
     */
    public static PassengerDialog createCommonTitleDialog(final Context context, CharSequence title,
                                                          CharSequence message,
                                                          int leftStr, int rightStr) {
        // Two-button dialog with a title and a scrollable message. The right button becomes the ok
        // button with no listener, so the caller must attach one; the left button dismisses. The
        // label ids go through TextView.setText(int), so they must be valid string resource ids or
        // a resource lookup exception is thrown.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple);

        ((TextView) mDialog.findViewById(R.id.title_tv)).setText(title);

        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        TextView tvMessage = (TextView) mDialog.findViewById(R.id.message_tv);
        // ScrollingMovementMethod lets a long message scroll inside the text view when the layout
        // limits its height.
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        okButton.setText(rightStr);
        otherButton.setText(leftStr);
        tvMessage.setText(message);

        // Registering both buttons is what makes setOkClickListener and setOtherClickListener work
        // on this dialog.
        mDialog.setOkButton(okButton);
        mDialog.setOtherButton(otherButton);

        // Default for the left button: close the dialog. The trace engine's enter and exit calls
        // wrap the dismiss and must stay paired around it.
        otherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The constructor switched on touch-outside cancelling, which also made the dialog
        // cancelable. These two calls turn both off, so only the buttons can close it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    /**
     * 通用提示框
     *
     * @param context
     * @param message
     * @return
     */
    public static PassengerDialog createCommonHintTitleDialog(final Context context, int message) {
        // R.string.app_tip is an int, so with an int message this call resolves to the all-int
        // createCommonTitleDialog overload, not to the CharSequence one. That overload uses the
        // dialog_simple_title_content layout. The left button is labelled cancel and the right one
        // ok.
        final PassengerDialog mDialog = createCommonTitleDialog(context, R.string.app_tip, message,
                R.string.app_cancel, R.string.app_ok);
        return mDialog;
    }

    /**
     * 通用提示框
     *
     * @param context
     * @param message
     * @return
     */
    public static PassengerDialog createCommonHintTitleDialog(final Context context, String message) {
        // With a String message the call resolves to the (int, String, int, int) overload, which
        // also registers the other button and the title view.
        final PassengerDialog mDialog = createCommonTitleDialog(context, R.string.app_tip, message,
                R.string.app_cancel, R.string.app_ok);
        return mDialog;
    }

    /**
     * 通用提示框
     *
     * @param context
     * @param message
     * @param leftStr
     * @param rightStr
     * @return
     */
    public static PassengerDialog createCommonHintTitleDialog(final Context context, String message, String leftStr,
                                                              String rightStr) {
        // Resolves to the (int, String, String, String) overload. leftStr labels the dismissing
        // button and rightStr the ok button.
        final PassengerDialog mDialog = createCommonTitleDialog(context, R.string.app_tip, message,
                leftStr, rightStr);
        return mDialog;
    }

    /**
     * 通用提示框
     *
     * @param context
     * @param message
     * @param leftStr
     * @param rightStr
     * @return
     */
    public static PassengerDialog createCommonHintTitleDialog(final Context context, String message, int leftStr,
                                                              int rightStr) {

        // Reaches the same overload as the int-label hint variant above, so the result is
        // identical.
        PassengerDialog mDialog = DialogUtil.createCommonTitleDialog(context, R.string.app_tip,
                message, leftStr, rightStr);
        return mDialog;
    }

    /**
     * 通用提示框
     *
     * @param context
     * @param title
     * @param message
     * @param leftStr
     * @param rightStr
     * @return
     */
    public static PassengerDialog createCommonTitleDialog(final Context context, CharSequence title,
                                                          CharSequence message, String leftStr, String rightStr) {
        // Same as the resource-label version but with literal button texts. A null label is shown
        // as empty text.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple);

        ((TextView) mDialog.findViewById(R.id.title_tv)).setText(title);

        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        TextView tvMessage = (TextView) mDialog.findViewById(R.id.message_tv);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        okButton.setText(rightStr);
        otherButton.setText(leftStr);
        tvMessage.setText(message);

        mDialog.setOkButton(okButton);
        mDialog.setOtherButton(otherButton);

        otherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    /**
     * 通用提示框
     *
     * @param context
     * @param title
     * @param message
     * @param leftStr
     * @param rightStr
     * @param resId
     * @return
     */
    public static PassengerDialog createCommonTitleAndDrawableDialog(final Context context, CharSequence title,
                                                                     CharSequence message, String leftStr, String rightStr, int resId) {
        // Like the string-label createCommonTitleDialog, with an icon added. resId is applied to
        // img_dialog_icon, which must exist in dialog_simple or the cast result is null and
        // setImageResource throws.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple);

        ((TextView) mDialog.findViewById(R.id.title_tv)).setText(title);

        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);

        TextView tvMessage = (TextView) mDialog.findViewById(R.id.message_tv);
        ImageView imgDialogIcon  = (ImageView)mDialog.findViewById(R.id.img_dialog_icon);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        okButton.setText(rightStr);
        otherButton.setText(leftStr);
        tvMessage.setText(message);
        imgDialogIcon.setImageResource(resId);

        mDialog.setOkButton(okButton);
        mDialog.setOtherButton(otherButton);

        otherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }
    /**
     * 创建没有标题的加载对话框。
     *
     * @param mContext
     * @return
     */
    public static PassengerDialog createLoadingDialog(Context mContext) {
        // Uses its own style and layout and registers no views, so setOkClickListener and the
        // other listener helpers do nothing on it. Only touch-outside cancelling is turned off.
        // The constructor had made the dialog cancelable, so the back key still cancels it.
        PassengerDialog dialog = new PassengerDialog(mContext, R.style.DialogCommonStyle2,
                Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 通用无标题提示框
     *
     * @param context
     * @param message  String
     * @param leftStr  String
     * @param rightStr String
     * @return
     */
    public static PassengerDialog createCommonDialog(final Context context, String message, String leftStr,
                                                     String rightStr) {
        // Title-less variant. An empty or null leftStr turns it into a single-button dialog: the
        // left button and its divider are hidden and never registered, so getOtherButton stays
        // null. For example, ("Saved", "", "OK") shows only an OK button with no listener.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_default_no_title);

        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        TextView tvMessage = (TextView) mDialog.findViewById(R.id.message_tv);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());

        // TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(leftStr)) {
            otherButton.setText(leftStr);
            mDialog.setOtherButton(otherButton);
            otherButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    mDialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            otherButton.setVisibility(View.GONE);
            mDialog.findViewById(R.id.middle_line).setVisibility(View.GONE);
        }
        // The right button is always shown and never gets a default listener, so closing the
        // dialog depends on the listener the caller sets through setOkClickListener.
        okButton.setText(rightStr);
        tvMessage.setText(message);

        mDialog.setOkButton(okButton);

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    /**
     * @param context
     * @param msg
     * @param subMsg
     * @param oneBtnStr
     * @return
     */
    public static PassengerDialog create2MessageDialog(final Context context, String msg, String subMsg, String
            oneBtnStr) {
        // Message, optional second line and one button. The button is registered as ok and has no
        // default listener, and the dialog is not cancelable, so the caller's listener decides
        // when it closes.
        PassengerDialog qrModeDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        qrModeDialog.setContentView(R.layout.dialog_activity_select_goods);
        Button oneButton = (Button) qrModeDialog.findViewById(R.id.btn);
        TextView tvMessage = (TextView) qrModeDialog.findViewById(R.id.message_tv);
        TextView tvsubMessage = (TextView) qrModeDialog.findViewById(R.id.sub_message_tv);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        oneButton.setText(oneBtnStr);
        tvMessage.setText(msg);
        // An empty subMsg hides the second line. Its text is still set afterwards, but the hidden
        // view does not show it.
        if (TextUtils.isEmpty(subMsg)) {
            tvsubMessage.setVisibility(View.GONE);
        }
        tvsubMessage.setText(subMsg);
        qrModeDialog.setOkButton(oneButton);
        qrModeDialog.setCancelable(false);
        qrModeDialog.setCanceledOnTouchOutside(false);
        return qrModeDialog;
    }

    // All-int overload, also reached through createCommonHintTitleDialog(Context, int). It
    // registers only the ok button, so getOtherButton returns null and setOtherClickListener does
    // nothing here; the left button keeps its default dismiss.
    public static PassengerDialog createCommonTitleDialog(final Context context, int title, int message, int leftStr,
                                                          int rightStr) {
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple_title_content);

        ((TextView) mDialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) mDialog.findViewById(R.id.dialogContent)).setText(message);

        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        okButton.setText(rightStr);
        otherButton.setText(leftStr);

        mDialog.setOkButton(okButton);
        otherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    public static PassengerDialog createCommonTitleDialog(final Context context, int title, String message, int
            leftStr, int rightStr) {
        // Like the all-int overload but with literal message text. It also registers the other
        // button and the title view, so a caller can change the title later through getTitleView.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple_title_content);

        TextView titleTv = (TextView) mDialog.findViewById(R.id.dialogTitle);
        titleTv.setText(title);
        ((TextView) mDialog.findViewById(R.id.dialogContent)).setText(message);

        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        okButton.setText(rightStr);
        otherButton.setText(leftStr);

        mDialog.setOkButton(okButton);
        mDialog.setOtherButton(otherButton);
        mDialog.setTitleView(titleTv);

        otherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }




    // Same wiring as the overload above, with literal button labels.
    public static PassengerDialog createCommonTitleDialog(final Context context, int title, String message, String
            leftStr, String rightStr) {
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple_title_content);

        TextView titleTv = (TextView) mDialog.findViewById(R.id.dialogTitle);
        titleTv.setText(title);
        ((TextView) mDialog.findViewById(R.id.dialogContent)).setText(message);

        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        okButton.setText(rightStr);
        otherButton.setText(leftStr);

        mDialog.setOkButton(okButton);
        mDialog.setOtherButton(otherButton);
        mDialog.setTitleView(titleTv);

        otherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    // Same wiring as the String-label overload above, with a literal title and the two-line-title
    // layout.
    public static PassengerDialog createCommonTitleTwoLineTitleDialog(final Context context, String title, String message, String
            leftStr, String rightStr) {
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple_two_line_title_content);

        TextView titleTv = (TextView) mDialog.findViewById(R.id.dialogTitle);
        titleTv.setText(title);
        ((TextView) mDialog.findViewById(R.id.dialogContent)).setText(message);

        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        okButton.setText(rightStr);
        otherButton.setText(leftStr);

        mDialog.setOkButton(okButton);
        mDialog.setOtherButton(otherButton);
        mDialog.setTitleView(titleTv);

        otherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    // One-button dialog whose message is parsed with Html.fromHtml, so markup such as line-break
    // or bold tags renders. The single left button is registered as the ok button and dismisses by
    // default; setOkClickListener replaces that dismissal.
    public static PassengerDialog createCommonOneButtonDialog(final Context context, int title, String message, int
            leftStr) {
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple_title_content_one_button);

        ((TextView) mDialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) mDialog.findViewById(R.id.dialogContent)).setText(Html.fromHtml(message));

        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        otherButton.setText(leftStr);
        mDialog.setOkButton(otherButton);

        otherButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSEventTraceEngine.onClickEventEnter(arg0, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        return mDialog;
    }

    // Resource-id variant: the message is shown as plain text with no HTML parsing, unlike the
    // String-message overloads.
    public static PassengerDialog createCommonOneButtonDialog(final Context context, int title, int message, int
            leftStr) {
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple_title_content_one_button);

        ((TextView) mDialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) mDialog.findViewById(R.id.dialogContent)).setText(message);

        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        otherButton.setText(leftStr);
        mDialog.setOkButton(otherButton);

        otherButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSEventTraceEngine.onClickEventEnter(arg0, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        return mDialog;
    }

    // Literal-text variant. The message goes through Html.fromHtml, as in the int-title String
    // overload.
    public static PassengerDialog createCommonOneButtonDialog(final Context context, String title, String message,
                                                              String leftStr) {
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_simple_title_content_one_button);

        ((TextView) mDialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) mDialog.findViewById(R.id.dialogContent)).setText(Html.fromHtml(message));

        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        otherButton.setText(leftStr);
        mDialog.setOkButton(otherButton);

        otherButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSEventTraceEngine.onClickEventEnter(arg0, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        return mDialog;
    }


    // closeViewIsShow is passed straight to setVisibility, so it must be View.VISIBLE,
    // View.INVISIBLE or View.GONE. The close image dismisses the dialog. The left button is
    // registered as ok with no listener. With the close image gone and the dialog not cancelable,
    // only the caller's ok listener can end it.
    public static PassengerDialog createUpdateVersionOneButtonDialog(final Context context, int closeViewIsShow, String content, String leftStr) {
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_update_title_content_one_button);

        ((TextView) mDialog.findViewById(R.id.dialogContent)).setText(content);
        ImageView imageView = (ImageView) mDialog.findViewById(R.id.update_dialog_close);
        imageView.setVisibility(closeViewIsShow);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);
        otherButton.setText(leftStr);
        mDialog.setOkButton(otherButton);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSEventTraceEngine.onClickEventEnter(arg0, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        return mDialog;
    }

    /**
     * 通用带取消的提示框, 显示单按钮
     *
     * @param context
     * @param message
     * @param str1
     * @return
     */
    public static PassengerDialog createCommonOneBtnDialog(final Context context, String message, String str1) {
        // One-button dialog without a title. The button dismisses by default and is also
        // registered as ok, so setOkClickListener swaps the dismissal for the caller's listener.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_default_no_title_one_button);

        Button oneButton = (Button) mDialog.findViewById(R.id.one_button);
        TextView tvMessage = (TextView) mDialog.findViewById(R.id.message_tv);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        oneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        oneButton.setText(str1);
        tvMessage.setText(message);

        mDialog.setOkButton(oneButton);

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    /**
     * 通用带取消的提示框, 显示单按钮
     *
     * @param context
     * @param message
     * @param str1
     * @return
     */
    public static PassengerDialog createCommonOneBtnDialog(final Context context, int message, int str1) {
        // Resolves both ids with getString before setting the text, which gives the same result as
        // the String overload.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_default_no_title_one_button);

        Button oneButton = (Button) mDialog.findViewById(R.id.one_button);
        TextView tvMessage = (TextView) mDialog.findViewById(R.id.message_tv);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        oneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        oneButton.setText(context.getString(str1));
        tvMessage.setText(context.getString(message));

        mDialog.setOkButton(oneButton);

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        return mDialog;
    }

    /**
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static PassengerDialog createCommonNoButtonDialog(final Context context, int title, String message) {

        // No buttons, and neither the back key nor an outside touch cancels it. The caller must
        // keep the returned dialog and call dismiss itself. The message is HTML-parsed.
        PassengerDialog errorModeDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        errorModeDialog.setContentView(R.layout.dialog_simple_title_content_no_button);

        ((TextView) errorModeDialog.findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) errorModeDialog.findViewById(R.id.dialogContent)).setText(Html.fromHtml(message));

        errorModeDialog.setCanceledOnTouchOutside(false);
        errorModeDialog.setCancelable(false);
        return errorModeDialog;
    }

    /**
     * 通用无标题提示框
     *
     * @param context
     * @param message
     * @param leftStr
     * @param rightStr
     * @return
     */
    public static PassengerDialog createCommonDialog(final Context context, String message, int leftStr, int
            rightStr) {
        // The labels are resolved first, so an id whose string is empty still hides the left
        // button through the TextUtils.isEmpty check in the String overload.
        return createCommonDialog(context, message, context.getString(leftStr), context.getString(rightStr));
    }

    /**
     * 通用无标题提示框
     *
     * @param context
     * @param message
     * @param leftStr
     * @param rightStr
     * @return
     */
    public static PassengerDialog createCommonDialog(final Context context, int message, int leftStr, int
            rightStr) {
        // All three ids are resolved first. The same single-button rule applies when the left
        // label's string is empty.
        return createCommonDialog(context, context.getString(message), context.getString(leftStr), context.getString
                (rightStr));
    }

    // Builds a vertical stack with one button per string id, in argument order. Each button is
    // inflated against the container with attachToRoot false, so its layout params suit that
    // parent, and it is then added by hand. For example, three ids give three buttons: the first
    // is ok, the second is other, and the third is reachable only through getAllButtons. No
    // listeners are set, and the constructor's touch-outside cancelling stays on.
    public static PassengerDialog createVerticalDialog(final Context context, int... btnStrs) {
        PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_vertical_commom);

        LineLinearLayout allButtons = (LineLinearLayout) mDialog.findViewById(R.id.dialog_publish_common_id);
        LayoutInflater inflater = LayoutInflater.from(context);
        Button[] btns = new Button[btnStrs.length];
        int i = 0;
        for (int btnStr : btnStrs) {
            Button btn = (Button) inflater.inflate(R.layout.dialog_vertical_button_item, allButtons, false);
            btn.setText(btnStr);
            allButtons.addView(btn);
            btns[i++] = btn;
        }

        // Fixed ids make the first two buttons findable with findViewById. With no ids passed, the
        // array is empty and neither button is registered.
        if (btnStrs.length > 0) {
            btns[0].setId(R.id.first_btn);
            mDialog.setOkButton(btns[0]);
        }
        if (btnStrs.length > 1) {
            btns[1].setId(R.id.second_btn);
            mDialog.setOtherButton(btns[1]);
        }

        mDialog.setAllButtons(btns);

        return mDialog;
    }

    // Delegates with no item listener; one can be added later through setLvItemClickListener.
    public static PassengerDialog createListViewDialog(final Context context, int title, ListAdapter adapter) {
        return createListViewDialog(context, title, adapter, null);
    }

    // Delegates to the gravity overload with no item listener.
    public static PassengerDialog createListViewDialog(final Context context, int title, int gravity,
                                                       ListAdapter adapter) {
        return createListViewDialog(context, title, gravity, adapter, null);
    }

    public static PassengerDialog createListViewDialog(final Context context, int title, ListAdapter adapter,
                                                       AdapterView.OnItemClickListener lvItemListener) {
        // Centred list dialog with an optional title. A title of 0 skips setText, so the title
        // keeps the layout's own text. The title is hidden when that text is empty.
        PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        mDialog.setContentView(R.layout.dialog_title);

        TextView titleTv = ((TextView) mDialog.findViewById(R.id.title_tv));
        if (title != 0) {
            titleTv.setText(title);
        }
        titleTv.setVisibility(TextUtils.isEmpty(titleTv.getText()) ? View.GONE : View.VISIBLE);
        // The divider copies the title's visibility, so it disappears together with an empty
        // title.
        mDialog.findViewById(R.id.line).setVisibility(titleTv.getVisibility());

        ListView lv = (ListView) mDialog.findViewById(R.id.dialog_list);
        if (lvItemListener != null) {
            lv.setOnItemClickListener(lvItemListener);
        }
        lv.setAdapter(adapter);

        // Registering the list enables setLvItemClickListener, which replaces any listener passed
        // in here.
        mDialog.setListView(lv);

        return mDialog;
    }

    public static PassengerDialog createListViewDialog(final Context context, int title, int gravity,
                                                       ListAdapter adapter, AdapterView.OnItemClickListener lvItemListener) {
        // Same as the centred version, except that the window gravity comes from the caller and
        // the divider under the title is always hidden.
        PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, gravity);
        mDialog.setContentView(R.layout.dialog_title);

        TextView titleTv = ((TextView) mDialog.findViewById(R.id.title_tv));
        if (title != 0) {
            titleTv.setText(title);
        }
        titleTv.setVisibility(TextUtils.isEmpty(titleTv.getText()) ? View.GONE : View.VISIBLE);
        mDialog.findViewById(R.id.line).setVisibility(View.GONE);

        ListView lv = (ListView) mDialog.findViewById(R.id.dialog_list);
        if (lvItemListener != null) {
            lv.setOnItemClickListener(lvItemListener);
        }
        lv.setAdapter(adapter);

        mDialog.setListView(lv);

        return mDialog;
    }

    /**
     * 创建gridView Dialog
     *
     * @param context
     * @param title
     * @param adapter
     * @param animations 动画
     * @param gravity    Dialog位置
     * @return
     */
    public static PassengerDialog createGridViewDialog(Context context, int title, ListAdapter adapter, int
            animations, int gravity) {
        // Delegates with no item listener.
        return createGridViewDialog(context, title, adapter, null, animations, gravity);
    }

    /**
     * 创建gridView Dialog
     *
     * @param context
     * @param title
     * @param adapter
     * @param gvItemListener
     * @param animations     动画
     * @param gravity        Dialog位置
     * @return
     */
    public static PassengerDialog createGridViewDialog(final Context context, int title, ListAdapter adapter,
                                                       AdapterView.OnItemClickListener gvItemListener, int animations,
                                                       int gravity) {
        // Grid dialog with a cancel view, gravity chosen by the caller and a window animation.
        // animations goes straight to setWindowAnimations, so it must be a style resource id. The
        // title and divider hide when the title text ends up empty, as in the list dialogs.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, gravity);
        mDialog.setContentView(R.layout.dialog_gridview_layout);
        GridView gv = (GridView) mDialog.findViewById(R.id.gridview_dialog);
        TextView cancal = (TextView) mDialog.findViewById(R.id.cancel);
        TextView title_tv = (TextView) mDialog.findViewById(R.id.title_tv);
        if (title != 0) {
            title_tv.setText(title);
        }
        title_tv.setVisibility(TextUtils.isEmpty(title_tv.getText()) ? View.GONE : View.VISIBLE);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(animations);
        mDialog.findViewById(R.id.line).setVisibility(title_tv.getVisibility());
        if (gvItemListener != null) {
            gv.setOnItemClickListener(gvItemListener);
        }
        // The selector drawable replaces the grid's default touch highlight.
        gv.setSelector(R.drawable.click_drawable_selector);
        // Uses cancel() rather than dismiss(). Dialog.cancel runs any OnCancelListener the caller
        // set and then dismisses, so the cancel view counts as a cancellation.
        cancal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.cancel();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        gv.setAdapter(adapter);

        mDialog.setGridView(gv);

        return mDialog;
    }

    /**
     * 选择车型Dialog
     *
     * @param context
     * @param adapter
     * @return
     */
    public static PassengerDialog createChooseCarType(Context context, ListAdapter adapter) {
        // Bottom picker: bottom gravity with the DialogAnimBottom animation, and a ListView filled
        // from the adapter and registered for setLvItemClickListener. No cancel flags are changed,
        // so an outside touch or the back key closes it.
        PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.BOTTOM);
        mDialog.setContentView(R.layout.dialog_choose_car_type);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.DialogAnimBottom);

        ListView lv = (ListView) mDialog.findViewById(R.id.choose_car_list);
        mDialog.setListView(lv);
        lv.setAdapter(adapter);

        return mDialog;
    }

    /**
     * 选择车型Dialog
     *
     * @param context
     * @param adapter
     * @return
     */
    public static PassengerDialog createChooseCarType2(Context context, RecyclerView.Adapter adapter) {
        // RecyclerView version of the picker. setHasFixedSize(true) tells RecyclerView that
        // changes in adapter content do not change its own size. RecyclerView has no item click
        // listener, so item clicks must be handled inside the adapter; the view stays reachable
        // through getRecyclerView.
        PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.BOTTOM);
        mDialog.setContentView(R.layout.dialog_choose_car_type2);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.DialogAnimBottom);

        RecyclerView recyclerView = (RecyclerView) mDialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new AdaptiveLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mDialog.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        return mDialog;
    }



    public static PassengerDialog createChooseLvlupCarType(Context context, RecyclerView.Adapter adapter, String title, String leftStr, String rightStr) {
        // Same list setup and layout as createChooseCarType2, plus a title in title_lvlup and two
        // buttons: the left dismisses, and the right is the ok button with no listener. No cancel
        // flags are changed here, so an outside touch or the back key also closes it.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.BOTTOM);
        mDialog.setContentView(R.layout.dialog_choose_car_type2);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.DialogAnimBottom);

        RecyclerView recyclerView = (RecyclerView) mDialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new AdaptiveLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mDialog.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        TextView titleView = (TextView) mDialog.findViewById(R.id.title_lvlup);
        Button okButton = (Button) mDialog.findViewById(R.id.right_bt);
        Button otherButton = (Button) mDialog.findViewById(R.id.left_bt);

        okButton.setText(rightStr);
        otherButton.setText(leftStr);

        mDialog.setOkButton(okButton);
        mDialog.setOtherButton(otherButton);

        otherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        titleView.setText(title);

        return mDialog;
    }

    /**
     * 创建列表选择框
     *
     * @param context
     * @param items
     * @param listener
     * @return
     */
    public static PassengerDialog createListViewChooseDialog(final Context context, final ArrayList items, final
    DialogListViewChooseListener listener) {

        // Bottom picker with a plain text list. The width is the display width minus 25 pixels,
        // applied in show(): 1080 gives 1055. ArrayAdapter fills each row of the item layout with
        // the item's toString.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.BOTTOM);
        mDialog.setContentView(R.layout.dialog_listview_choose);
        mDialog.setWidth(mDialog.getMaxDialogWidth(context) - 25);

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.DialogAnimBottom);

        ListView listView = (ListView) mDialog.findViewById(R.id.listView);
        View cancelButton = mDialog.findViewById(R.id.cancel);

        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.dialog_listview_choose_item, items);
        listView.setAdapter(adapter);
        // A row click calls the listener first and then dismisses, so the listener runs while the
        // dialog is still showing. The listener is not null-checked and must be non-null.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                listener.OnClickListener(view, position, id);
                mDialog.dismiss();
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        // The cancel view only dismisses; it never calls the choose listener.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mDialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return mDialog;
    }

    /**
     * 机场Dialog
     *
     * @param context
     * @param title
     * @param clickListener
     * @param adapter
     * @param lvItemListener
     * @return
     */
    public static PassengerDialog createAirPortListViewDialog(final Context context, String title, View.OnClickListener
            clickListener, ListAdapter adapter, AdapterView.OnItemClickListener lvItemListener) {
        // Airport picker anchored at the bottom with the slide animation. The list is registered
        // for setLvItemClickListener, and the title view for later text changes through
        // getTitleView.
        PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.BOTTOM);

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.DialogAnimBottom);

        mDialog.setContentView(R.layout.dialog_airport_title);

        TextView tvTitle = ((TextView) mDialog.findViewById(R.id.title_tv));
        TextView airPort = ((TextView) mDialog.findViewById(R.id.choose_city));
        tvTitle.setText(title);


        // The same click listener receives taps on the title and on choose_city, so it has to tell
        // them apart by view id.
        tvTitle.setOnClickListener(clickListener);
        airPort.setOnClickListener(clickListener);

        // Visibility is decided after setText, so a null or empty title hides the view.
        tvTitle.setVisibility(TextUtils.isEmpty(tvTitle.getText()) ? View.GONE : View.VISIBLE);

        mDialog.setTitleView(tvTitle);

        ListView lv = (ListView) mDialog.findViewById(R.id.dialog_list);
        if (lvItemListener != null) {
            lv.setOnItemClickListener(lvItemListener);
        }
        lv.setAdapter(adapter);

        mDialog.setListView(lv);

        return mDialog;
    }

    public static PassengerDialog createDownLoadProgressDialog(final Context context) {
        // Modal download dialog. It stores the progress bar and progress text view so that
        // download code can update them through getProgressBar and getTvProgress while it shows.
        // Neither the back key nor an outside touch closes it, so the caller must dismiss it when
        // the download finishes or fails.
        final PassengerDialog mDialog = new PassengerDialog(context, R.style.DialogCommonStyle, Gravity.CENTER);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.DialogAnimBottom);

        mDialog.setContentView(R.layout.dialog_download);
        mDialog.setCancelable(false);
        TextView tvProgress = (TextView) mDialog.findViewById(R.id.dialog_progress);
        ProgressBar progressBar = (ProgressBar) mDialog.findViewById(R.id.dialog_progress_bar);
        mDialog.setProgressBar(progressBar);
        mDialog.setTvProgress(tvProgress);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        return mDialog;
    }

}
