package church.project.dailybible.app.lecture;

import android.content.Context;

import church.project.dailybible.model.Lecture;

import org.json.JSONException;

/**
 * The lecture page's MVP contract.
 */
public interface MVP_Lecture {

    interface RequiredViewOps {
        Context getAppContext();

        Context getActivityContext();

        /** lecture is null when the day has no lecture. */
        void loadLecture(Lecture lecture) throws JSONException;

        void showPopupSettingText();

        void setEnableShareButton(boolean isEnable);
    }

    interface ProvidedPresenterOps {
        void getLectureFromCurrentDay() throws JSONException;

        void onClickPreviousDayButton() throws JSONException;

        void onClickNextDayButton() throws JSONException;

        /** day as "YYYY-MM-DD"; it becomes the current day, loaded by the next getLectureFromCurrentDay. */
        void onClickItemFromList(String day);

        void onClickMenuTextSetting();

        void onClickMenuShareLecture();

        void checkShareLinkByLectureTitle(String title);

        int getLectureTextSize();

        void onCompleteChangeTextSize(int newTextSize);

        void onChangeCheckingLecture(boolean isChecked);
    }

    interface RequiredPresenterOps {
        Context getAppContext();

        Context getActivityContext();
    }

    interface ProvidedModelOps {
        /** The lecture with its stored read state, or null when the day has none. */
        Lecture getLecture(int day, int month, int year);

        void saveCheckedLecture(String day, boolean isChecked);

        int getTextSize();

        void saveTextSize(int textSize);
    }
}
