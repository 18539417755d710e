/*
 * Lets the user pick a state from a list that narrows as they type. The constructor keeps a copy
 * of the full list in mainStatesList, while the list passed in becomes the adapter's data and is
 * cleared and refilled on each text change. Typing keeps only states whose names start with the
 * typed text, ignoring case, and an empty field restores every state. Tapping a row hands that
 * state to the delegate, hides the keyboard and closes the dialog.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.mitatra.R;
import com.mitatra.listeners.StateDialogResult;
import com.mitatra.model.StateModel;
import com.mitatra.utils.InputUtils;

import java.util.ArrayList;

public class StateSelectorDialog extends Dialog {

    private EditText etSelectState;

    private ListView lvStates;

    private Activity activity;

    private ArrayList<StateModel> statesList;

    /**
     * Unfiltered snapshot taken at construction; every filter pass starts from it, so states
     * removed from statesList can come back.
     */
    private ArrayList<StateModel> mainStatesList;

    private ArrayAdapter<StateModel> stateAdapter;

    private StateDialogResult delegate;

    public StateSelectorDialog(Activity activity, ArrayList<StateModel> statesList, StateDialogResult delegate) {
        super(activity);
        this.activity = activity;
        // This list is shared with the caller and changed in place by the filter, so after typing
        // it holds only the matching states.
        this.statesList = statesList;
        this.delegate = delegate;
        mainStatesList = new ArrayList<>();
        mainStatesList.addAll(statesList);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(activity.getResources().getString(R.string._select_state));
        setContentView(R.layout.dialog_state_selector);
        initUI();
    }

    private void initUI() {
        etSelectState = (EditText) findViewById(R.id.et_state);
        lvStates = (ListView) findViewById(R.id.lv_states);
        setListener();
        setAdapter();
    }

    private void setAdapter() {
        etSelectState.setHint(activity.getResources().getString(R.string.enter_state));
        stateAdapter = new ArrayAdapter<StateModel>(activity, android.R.layout.simple_dropdown_item_1line, statesList);
        lvStates.setAdapter(stateAdapter);
    }

    private void setListener() {
        etSelectState.addTextChangedListener(new StateTextWatcher());
        lvStates.setOnItemClickListener(new StatesListViewOnItemClickListener());
    }

    private class StateTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String constraint = s.toString();
            ArrayList<StateModel> nStateModelList;

            // The text is never null here, so an empty field is the case that brings back the full
            // list.
            if ((constraint == null) || constraint.length() == 0) {
                nStateModelList = mainStatesList;
            } else {
                nStateModelList = new ArrayList<StateModel>();
                for (final StateModel stateModel : mainStatesList) {
                    // Prefix match after uppercasing both sides in the default locale: typing "ma"
                    // keeps "Maine" but not "Alabama".
                    if (stateModel.getStateName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        nStateModelList.add(stateModel);
                    }
                }
            }
            // The adapter wraps statesList, so the list is refilled in place and the adapter is
            // notified rather than replaced.
            statesList.clear();
            statesList.addAll(nStateModelList);
            stateAdapter.notifyDataSetChanged();

        }
    }

    private class StatesListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes statesList, which is the filtered list the adapter is showing.
            delegate.setState(statesList.get(position));
            InputUtils.getInstance().hideKeyboard(activity, etSelectState);
            dismiss();
        }
    }
}
