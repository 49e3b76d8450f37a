/*
 * Builds the radio player's options drawer: on top of the shared actions it adds an alarm
 * shortcut, a complaint entry and a list of stream-quality choices. Its radio helper is registered
 * in onAttach and immediately asked for radio and channel info. Radio info supplies the search and
 * share strings, and channel info drives search visibility, the current channel id and the quality
 * buttons. Choosing a quality button reaches onQualityChange through QualityChangeListener, which
 * asks the helper to switch to that stream index.
 */
package com.zenbenex.multiradio.fragments.player.options;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbenex.multiradio.activities.SubActivity;
import com.zenbenex.multiradio.fragments.sectionalarm.SectionAlarmFragment;
import com.zenbenex.multiradio.service.MultiRadioService;
import com.zenbenex.radio.domain.DataModel;
import com.zenbenex.radio.service.handlers.ChannelHandler;
import com.zenbenex.radio.service.helpers.AppRadioHelper;
import com.zenbenex.radiostreaming.handlers.RadioPlayerHandler;
import com.zenbenex.radiostreaming.handlers.RadioStreamData;
import com.multiradio.R;

import java.util.List;

public class OptionsRadioFragment extends OptionDrawerFragment implements AppRadioHelper.ChannelEventsListener {

    /**
     * Complaint visibility requires this list to be non-null and non-empty.
     */
    private List<DataModel.NameIdData> nameIdList;
    private String searchString;
    private String subjectString;
    private AppRadioHelper radioHelper;
    private View qualityView;
    private RadioGroup qualityGroup;
    private View complaintView;

    /**
     * -1 means no channel has been reported yet, which keeps the complaint option hidden.
     */
    private int channelId = -1;


    @Override
    protected String getSearchString() {
        return searchString;
    }

    @Override
    protected String getSubjectString() {
        return subjectString;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created after super.onAttach, so the parent's audio helper already exists; both helpers
        // are unregistered in onDetach.
        radioHelper = new AppRadioHelper(activity, this, MultiRadioService.class);
        radioHelper.requestRadioInfo();
        radioHelper.requestChannelInfo();

    }

    @Override
    public void onChannelInfo(ChannelHandler.ChannelInfo info) {

        // Null info or channel data leaves search state and stream buttons unchanged but still
        // re-evaluates complaint visibility.
        if (info != null) {
            DataModel.StationInfoData channelData = info.channelData;
            if (channelData != null) {
                setSearchVisibility(channelData.has_meta);
                channelId = channelData.id;
                updateStreamButtons(info);
            }
        }

        updateComplaintVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fmt_options_radio_drawer, container, false);
    }

    @Override
    public void onDetach() {
        // Unregisters the radio helper before the parent unregisters the audio helper.
        radioHelper.unregister();
        super.onDetach();
    }

    @Override
    protected boolean onOptionClick(int id) {
        if (id == R.id.alarm) {
            startAlarm();
            return true;
        }

        if (id == R.id.complaint) {
            // Consumed here so the click does not fall through to the shared actions.
            return true;
        }

        return super.onOptionClick(id);
    }

    protected void onQualityChange(int qualityId) {
        // qualityId is a stream index, since each button's id is set to its position in the
        // streams array.
        radioHelper.changeChannelStream(qualityId);
    }

    @Override
    public void onRadioInfo(RadioStreamData radioData, String trackTitle) {

        // Overwritten even when trackTitle is null, which makes the search actions ignore clicks;
        // the subject keeps its last value when radioData is null.
        searchString = trackTitle;
        if (radioData != null) {
            subjectString = radioData.radioTitle;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupOptionViewClick(view, R.id.alarm);
        setupOptionViewClick(view, R.id.complaint);

        complaintView = view.findViewById(R.id.complaint);
        // Stays hidden until channel info satisfies updateComplaintVisibility.
        complaintView.setVisibility(View.GONE);

        qualityView = view.findViewById(R.id.quality);
        qualityGroup = (RadioGroup) view.findViewById(R.id.qualityGroup);

        // Starts with an empty, hidden quality section and no group listener.
        clearStreamButtons();
    }

    @Override
    public void onRadioError(Throwable throwable) {

    }

    @Override
    public void onChannelPlay(int channelId) {

    }

    @Override
    public void onPlaybackData(RadioPlayerHandler.RadioPlaybackData radioPlaybackData) {

    }

    @Override
    public void onPlaybackStatus(RadioPlayerHandler.RadioPlaybackStatus radioPlaybackStatus) {

    }

    private void updateStreamButtons(ChannelHandler.ChannelInfo channelInfo) {
        // Clears the old buttons and detaches the group listener, so rebuilding cannot report a
        // quality change.
        clearStreamButtons();

        DataModel.StreamData streams[] = channelInfo.channelData.streams;
        qualityGroup.setOrientation(LinearLayout.VERTICAL);

        // With zero or one stream there is nothing to choose, so the section stays hidden.
        if (streams.length > 1) {
            for (int i = 0; i < streams.length; i++) {
                DataModel.StreamData stream = streams[i];

                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // Example: bitrate 128 with quality "high" gives the high label followed by "(128
                // kbps)" in the localized kbps text. With no quality it is just "128 kbps", and an
                // unrecognized quality keeps the parentheses but gets no prefix.
                String label = stream.bitrate + " " + getString(R.string.label_kbps);
                if (!TextUtils.isEmpty(stream.quality)) {
                    label = "(" + label + ")";
                    switch (stream.quality) {
                        case "high":
                            label = getString(R.string.label_quality_high) + " " + label;
                            break;

                        case "medium":
                            label = getString(R.string.label_quality_medium) + " " + label;
                            break;

                        case "low":
                            label = getString(R.string.label_quality_low) + " " + label;
                            break;
                    }
                }
                radioButton.setText(label);
                // The index doubles as the view id, which is what the group passes to
                // onQualityChange.
                radioButton.setId(i);

                // Pre-checks the button for the stream that is currently playing.
                if (i == channelInfo.streamId) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                radioButton.setOnCheckedChangeListener(new StreamCheckedListener(this));

                qualityGroup.addView(radioButton);
            }
            qualityView.setVisibility(View.VISIBLE);
            // Attached only after all buttons are added, so adding the pre-checked current stream
            // does not trigger a stream change.
            qualityGroup.setOnCheckedChangeListener(new QualityChangeListener(this));
        }
    }

    private void updateComplaintVisibility() {
        if (nameIdList != null && nameIdList.size() > 0 && channelId != -1) {
            complaintView.setVisibility(View.VISIBLE);
        } else {
            complaintView.setVisibility(View.GONE);
        }
    }

    private void clearStreamButtons() {
        qualityGroup.setOnCheckedChangeListener(null);
        qualityView.setVisibility(View.GONE);
        qualityGroup.removeAllViews();
    }

    private void startAlarm() {
        SubActivity.startSubActivity(getActivity(), SectionAlarmFragment.class.getName(), "alarm", null, R.string.app_name, R.drawable.ic_menu_alarm_clock);
    }


}
