/*
 * Walks the user through a chain of opener questions fetched from the server, then either
 * continues to the door warning screen or sets the device to monitor-only mode. The first fetch
 * sends an empty id; each answer truncates the later answers, appends the chosen id and asks for
 * the next question, with all chosen ids sent as a comma-joined list. An empty question from the
 * requester means the chain is done and enables Learn. Learn writes the door id and joined ids
 * into the activity-scoped ProgramDoorViewModel before swapping in DoorWarningFragment. On its
 * first start the fragment also refreshes the device list and stores the first device's serial
 * number and id.
 */
package com.veldetro.myq.features.setup.smartgaragehub;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api.client.QuestionRequester;
import com.veldetro.account.device.ActionResult;
import com.veldetro.account.device.DeviceAttributeClient;
import com.veldetro.api.HttpRequest.ApiResponse;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.adapter.SensorQuestionAdapter;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;
import com.veldetro.myq.device.Device2;
import com.veldetro.myq.features.help.HelpNavigator;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.myq.features.places.devices.FilterableListFragment;
import com.veldetro.myq.features.places.devices.ProgramDoorViewModel;
import com.veldetro.myq.features.setup.SetupNameDeviceFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SmartHubQuestionsFragment extends BaseFragment implements QuestionRequester.QuestionListener, SensorQuestionAdapter.AnswerListener, FilterableListFragment.OnItemPickedListener {

    private LinearLayout questionsContainer;
    private SensorQuestionAdapter questionAdapter;
    private QuestionRequester questionRequester;
    /**
     * Maps each question's text to its answer map, which is handed to the filterable list when
     * that question is tapped.
     */
    private HashMap<String, HashMap<String, String>> responsesByText;
    private Button learnButton;
    /**
     * Chosen answer ids in question order; its last element is the id sent with the next request.
     */
    private ArrayList<String> selectedIds;
    /**
     * Button ids of the asked questions, kept in question order; onItemPicked reads the entry at
     * pendingIndex to place the chosen answer text.
     */
    private ArrayList<Integer> selectedPositions;
    /**
     * -1 until a question is tapped; it then holds that question's button id, used as a list
     * index.
     */
    private int pendingIndex = -1;
    private LinearLayout monitorLayout;
    /**
     * Starts as the serial number, then becomes the device id in onCreateView unless demo mode is
     * on.
     */
    private String doorId;
    /**
     * Guards the device-list refresh in onStart so it runs once per fragment instance.
     */
    private boolean monitorRequested = false;
    private AddDeviceActivity activity;
    private ProgramDoorViewModel viewModel;

    /**
     * For example, ["12", "7", "3"] becomes "12,7,3", and an empty list gives "".
     */
    private String joinIds(ArrayList<String> ids) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            builder.append(ids.get(i));
            if (i < ids.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Bound to the Cancel button of the retry dialog; the dialog arguments are unused.
     */
    private void onBackPressed2(DialogInterface dialog, int which){
        activity.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionRequester = AppServices.getServerConfig().getQuestionRequester();
        doorId = AppServices.getConfig().getSerialNumber();
        // The host must be an AddDeviceActivity or the cast throws; several callbacks use activity
        // without a null check.
        activity = (AddDeviceActivity) getActivity();
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(ProgramDoorViewModel.class);
        }
    }

    /**
     * Only the first device in the list is used; with a null or empty list the config is left
     * alone, and the progress dialog is dismissed either way.
     */
    private void onDevicesLoaded(ApiResponse response, List deviceList) {
        if (deviceList != null && !deviceList.isEmpty()) {
            Device2 device = (Device2) deviceList.get(0);
            AppServices.getConfig().setSerialNumber(device.getSerialNumber());
            AppServices.getConfig().setDeviceId(device.getDeviceId());
        }
        activity.getDialogHelper().dismissAll();
    }

    /**
     * Repeats the last request: the newest chosen id, or "" when nothing has been chosen, as in
     * the first request.
     */
    private void onSubmitAnswers(DialogInterface dialog, int which){
        String id = selectedIds.isEmpty() ? "" : selectedIds.get(selectedIds.size() - 1);
        questionRequester.requestBrandingQuestions(SmartHubQuestionsFragment.this, id, joinIds(selectedIds));
    }

    /**
     * The comma-joined answer ids are what end up as the door name in the view model.
     */
    private void onLearnClicked(View view){
        String ids = joinIds(selectedIds);
        saveAndOpenWarning(doorId, ids);
    }

    private void showHelp(View view) {
        HelpNavigator.openLicenseUrl(getBaseActivity(), getString(R.string.VgdoLearnButtonHelpUrl));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.smart_hub_brand_questions, container, false);
        setTitleRes(R.string.smartHubSelectOpenerNavLabel);

        // In demo mode doorId keeps the serial number read in onCreate.
        if (!AppServices.getPreferences().isDemoMode()) {
            doorId = String.valueOf(AppServices.getConfig().getDeviceId());
        }
        responsesByText = new HashMap<>();
        questionsContainer = view.findViewById(R.id.layout_questions_container);
        questionAdapter = new SensorQuestionAdapter(getActivity(), this);
        questionAdapter.setLoading(true); //show loading icon, a request is about to be made
        refreshQuestions();

        learnButton = view.findViewById(R.id.button_questions_learn);
        learnButton.setOnClickListener(this::onLearnClicked);
        learnButton.setEnabled(false);
        selectedIds = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        view.findViewById(R.id.button_need_help).setOnClickListener(this::showHelp);
        questionAdapter.setLoading(true);
        // The first question is requested with an empty id and an empty joined list.
        questionRequester.requestBrandingQuestions(this, "", joinIds(selectedIds));

        final DeviceAttributeClient.SetAttributeListener monitorListener = this::onMonitorResult;

        monitorLayout = view.findViewById(R.id.layout_questions_monitor); //layout containing the button.
        Button monitorButton = view.findViewById(R.id.button_questions_monitor);
        monitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demo mode skips the server call and goes straight to naming the device.
                if (!AppServices.getPreferences().isDemoMode()) {
                    activity.getDialogHelper().showProgress((String) null, getString(R.string.loading));
                    DeviceAttributeClient setAttributeClient = new DeviceAttributeClient(true);
                    // The device id in config must be a decimal integer string, since
                    // Integer.parseInt throws otherwise.
                    setAttributeClient.setAttribute(AppServices.getConfig().getSerialNumber(), Integer.parseInt(AppServices.getConfig().getDeviceId()),
                            "myqmonitormode", Integer.toString(1), monitorListener); //set the monitor only attribute
                    AppLogger.debug(this, "setting monitor only to : " + 1);
                } else {
                    openRegisterName(doorId);
                }
            }
        });
        return view;
    }

    /**
     * The view model is shared with DoorWarningFragment through the activity, which is how the
     * door id and answers reach that screen.
     */
    private void saveAndOpenWarning(String doorId, String response) {
        viewModel.setDoorId(doorId);
        viewModel.setDoorName(response);
        swapFragment(new DoorWarningFragment(), "sgh_door_warning");
    }

    private void setMonitorVisible(boolean visible) {
        monitorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds every row from scratch; for example, three questions give three rows and two
     * dividers.
     */
    private void refreshQuestions() {
        questionsContainer.removeAllViews();
        for (int i = 0; i < questionAdapter.getCount(); i++) {
            questionsContainer.addView(questionAdapter.getView(i, null, null));
            if ((i + 1) < questionAdapter.getCount()) { //only add divider if not last item
                questionsContainer.addView(questionAdapter.createDivider());
            }
        }
    }

    /**
     * Called from the question adapter
     */
    @Override
    public void onAnswer(TextView textView, int buttonId, String question) {
        // The tapped view's text is the lookup key, so it must exactly match the question text
        // stored by onQuestions; otherwise an error message is shown.
        String response = textView.getText().toString();
        if (responsesByText.get(response) == null) {
            activity.getDialogHelper().showMessage(getString(R.string.QuestionProblemError));
        } else {
            // pendingIndex is set here so that onItemPicked knows which question the picked answer
            // belongs to.
            activity.showFilterableList(responsesByText.get(response), this, question);
            pendingIndex = buttonId;
            AppServices.getServerConfig().cancelRequests();
        }
    }
    /**
     * Called from the list selection frag
     */
    @Override
    public void onItemPicked(int index, String selectionStr, String selectionId) {
        // For example, with answers [a, b, c], positions [p0, p1, p2] and pendingIndex 1, the
        // loops leave ids [a] and positions [p0, p1], then the new id is appended.
        questionAdapter.truncateTo(pendingIndex);
        // Ids at pendingIndex and later are dropped, while the position entry at pendingIndex is
        // kept, because the new answer is written to it.
        for (int j = selectedIds.size() - 1; j >= pendingIndex; j--) {
            selectedIds.remove(j);
            if (j > pendingIndex) {
                selectedPositions.remove(j);
            }
        }
        // Trims any positions beyond pendingIndex left over when the id list was shorter than the
        // position list.
        while (selectedPositions.size() > pendingIndex + 1) {
            selectedPositions.remove(selectedPositions.size() - 1);
        }
        // Learn stays off until the requester reports that no questions are left.
        learnButton.setEnabled(false);
        AppLogger.debug(this, "mResponseList size: " + selectedIds.size());
        AppLogger.debug(this, "ButtonPressed: " + pendingIndex);
        AppLogger.debug(this, "selectionStr: " + selectionStr);
        AppLogger.debug(this, "selectionId: " + selectionId);
        selectedIds.add(selectionId);
        // Needs selectedPositions to hold an entry at pendingIndex, which holds when button ids
        // count up from 0 in the order questions arrive.
        questionAdapter.setAnswer(selectedPositions.get(pendingIndex), selectionStr);

        questionAdapter.notifyDataSetChanged();
        questionAdapter.setLoading(true);
        refreshQuestions();
        // The chosen id and the full joined list drive the next question.
        questionRequester.requestBrandingQuestions(SmartHubQuestionsFragment.this, selectionId, joinIds(selectedIds));
    }

    /**
     * Called from the questionRequester
     */
    @Override
    public void onQuestions(String question, int buttonId, HashMap<String, String> questionAnswers, ArrayList<String> selected_ids) {

        // An empty question means no further question, so loading stops and Learn is enabled.
        if (question.equals("")) {
            questionAdapter.setLoading(false); //don't show loading icon since we are not requesting a question
            refreshQuestions(); //update the button states
            learnButton.setTextColor(android.support.v4.content.ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            learnButton.setEnabled(true); //Turn on the "Learn" button
        } else {
            questionAdapter.addQuestion(buttonId, question);
            questionAdapter.notifyDataSetChanged();
            responsesByText.put(question, questionAnswers);
            selectedPositions.add(buttonId);
            refreshQuestions();
            learnButton.setEnabled(false);
        }
        // When the requester passes null ids after an answer has been picked, the monitor-only
        // option is shown and Learn is turned off, even if the branch above had just enabled it.
        if (selected_ids != null || pendingIndex < 0) { //The default case where no answer has been selected yet
            setMonitorVisible(false); //Hide monitor only button
        }else{
            setMonitorVisible(true); //No more questions to answer, show the monitor only button
            learnButton.setEnabled(false);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        // An empty error message offers Try Again, which resends the last request, and Cancel,
        // which leaves the screen; a non-empty message is only shown in an alert.
        if(TextUtils.isEmpty(errorMessage)){
            DialogInterface.OnClickListener onSubmitClicked = (dialogInterface, i) -> onSubmitAnswers(dialogInterface, i);
            DialogInterface.OnClickListener onBackClicked = (dialogInterface, i) -> onBackPressed2(dialogInterface, i);
            if(getActivity() != null){
                activity.getDialogHelper().showConfirmDialog(R.string.QuestionError, R.string.ProblemGettingQuestionError,
                        R.string.Cancel, R.string.TryAgain, onBackClicked, onSubmitClicked);
            }
        } else {
            activity.getDialogHelper().showAlert(getString(R.string.QuestionError), errorMessage, R.string.OK, null);
        }

    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            setTitleRes(R.string.smartHubSelectOpenerNavLabel);
        }
    }

    /**
     * Listen for the response if the user is able to monitor.
     */
    private void onMonitorResult(Device2 device, String attributeValue, ActionResult result) {
        activity.getDialogHelper().dismissAll();
        if (!result.isSuccess()) {
            activity.getDialogHelper().showMessage(result.getMessage());
        } else {
            openRegisterName(doorId);
        }
    }

    /**
     * The id given to the naming screen is doorId, which depends on demo mode as set in onCreate
     * and onCreateView.
     */
    private void openRegisterName(final String deviceId) {
        final SetupNameDeviceFragment selectNameFragment = new SetupNameDeviceFragment();
        selectNameFragment.setDeviceId(deviceId);
        pushFragment(selectNameFragment, "setup_register_device_name");
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the device list only on the first start, not on each return to the screen.
        if (!monitorRequested) {
            activity.getDialogHelper().showProgress((String) null, getString(R.string.loading));
            AppServices.getSessionManager().refreshDeviceList(this::onDevicesLoaded);
            monitorRequested = true;
        }
    }
}
