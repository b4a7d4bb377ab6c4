/*
 * Builds the popup once in the constructor: one radio button per entry of TEXT_SIZES, each drawn
 * at its own size. A button's click passes that size to the delegate and closes the popup. Each
 * call to show re-reads the delegate's current size, ticks the matching button, then shows the
 * popup at the bottom of the screen using the anchor view's window.
 */
package church.project.dailybible.settings;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import church.project.dailybible.R;

/**
 * A popup over the lecture page's controller that offers the text sizes; the chosen one goes to
 * the delegate, which applies and stores it.
 */
public class PopupShowSetting {

    public interface PopupSettingDelegate {
        int getSettingTextSize();

        void refreshTextAfterChangeTextSize(int newTextSize);
    }

    /**
     * These are the sizes in the order the buttons are added. show relies on child i of the group
     * matching entry i, so the group must hold no other children before these.
     */
    private static final int[] TEXT_SIZES = {14, 16, 18, 20, 22};

    private View anchor;
    private PopupSettingDelegate delegate;
    private PopupWindow popupWindow;
    private RadioGroup rgTextSize;

    public PopupShowSetting(Activity activity, View anchor, PopupSettingDelegate delegate) {
        this.anchor = anchor;
        this.delegate = delegate;
        View view = activity.getLayoutInflater().inflate(R.layout.popup_setting_text, null);
        rgTextSize = view.findViewById(R.id.rgTextSize);
        for (final int size : TEXT_SIZES) {
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setText(String.valueOf(size));
            radioButton.setTextSize(size);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupShowSetting.this.delegate.refreshTextAfterChangeTextSize(size);
                    popupWindow.dismiss();
                }
            });
            rgTextSize.addView(radioButton);
        }
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    public void show() {
        int current = delegate.getSettingTextSize();
        // A stored size that is not in the list leaves every button unchecked.
        for (int i = 0; i < TEXT_SIZES.length; i++) {
            ((RadioButton) rgTextSize.getChildAt(i)).setChecked(TEXT_SIZES[i] == current);
        }
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
    }
}
