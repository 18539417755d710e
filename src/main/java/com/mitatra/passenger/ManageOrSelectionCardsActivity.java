/*
 * Lists the user's saved payment cards in one of two modes, chosen by an intent flag: picking a
 * card for a booking, or managing cards. onCreate builds the views, reads the flag and then starts
 * the prebooking request; when that response parses, its handler calls the card refresh method.
 * Each card row reports delete and default taps by list position. A delete tap opens a yes/no
 * dialog whose yes button carries the position forward. A default tap in select mode returns the
 * chosen card to the caller and closes the screen. Going back returns the first card, or a flag
 * that no card is available.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.adapter.MultipleCardsAdapter;
import com.mitatra.delegate.CommunicationListClickInterface;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.model.MessageModel;
import com.mitatra.model.MultipleCardDetailsModel;
import com.mitatra.model.PreBookingResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.Logger;

import java.util.List;

public class ManageOrSelectionCardsActivity extends AbstractFragmentActivity {
	private TextView txtAddNewCard;
	private TextView txtCardHeader;
	private RecyclerView recyclerViewCards;
	private RecyclerView.Adapter adapter;
	/**
	 * Stays null until a card list response is parsed; adapter row positions index into this same
	 * list, and onBackPressed reads it to build the result.
	 */
	private List<MultipleCardDetailsModel> multipleCardDetailsModels;
	private Activity activity;
	private TwoButtonActionDialog twoButtonActionDialog;
	/**
	 * True only when launched with IS_SELECT_CARDS set; a default tap returns a card only in this
	 * mode.
	 */
	private boolean isSelectCards;
	private  PreBookingResponseModel prebookingResponseModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manage_or_selection_cards);
		activity = ManageOrSelectionCardsActivity.this;//to initialise current activity to activity object.
		// initUI must run first, because getDataIntent and setListner use the views it looks up;
		// the network call comes last, once the screen is ready.
		initUI();
		setStatusBar();
		getDataIntent();
		setListner();
		callPrebookingApi();
	}
	/**
	 * Assign listeners to their respective interfaces.
	 */
	private void setListner() {
		txtAddNewCard.setOnClickListener(new OnAddNewCardClickListner());
		ibtnLeft.setOnClickListener(new OnBackButtonClickListner());

	}

	/**
	 * Prebooking api call.
	 */
	public void callPrebookingApi() {
		// The add-card link stays hidden while the request runs; the card list handler makes it
		// visible again.
		txtAddNewCard.setVisibility(View.GONE);
		ApiCallAsyncTask apiCallAsyncTask=AsyncTaskForRequest.callPrebookingApiTask(activity ,new PrebookingApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	public class OnCardsListDeleteClickListner implements CommunicationListClickInterface{
		@Override
		public void setCommunication(int position) {
			// The dialog is not cancelable, so it can only be closed by a button, and the tapped
			// position is kept inside the OkListener.
			showActionDialog(getString(R.string.delete_card_alert_message), false,
					getString(R.string.yes), getString(R.string.no), new OkListener(position),
					new CancelListener());

		}
	}

	public class OnCardsListDefaultClickListner implements CommunicationListClickInterface{
		@Override
		public void setCommunication(int position) {
			makeCardDefaultApi(position);
		}
	}

	private void callDeleteCardsApi(int selectedPosition){
	}

	/**
	 * When selecting a card, marks the chosen card as default and returns it to the caller.
	 * @param position
	 */
	private void makeCardDefaultApi(int position) {
		// Outside select mode a default tap changes nothing here. In select mode, tapping position
		// 2 sends back item 2's id and card number, with cardavailable true and RESULT_OK.
		if(isSelectCards){
			multipleCardDetailsModels.get(0).setDefault(false);
			multipleCardDetailsModels.get(position).setDefault(true);
			adapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.putExtra("id", multipleCardDetailsModels.get(position).getUserCreditCardDetailsId());
			intent.putExtra("cardnumber", multipleCardDetailsModels.get(position).getCardNumber());
			intent.putExtra("cardavailable", true);
			setResult(RESULT_OK,intent);
			// finish() follows setResult so the caller receives the chosen card.
			finish();
		}
	}

	@Override
	public void initUI() {
		super.initUI();
		txtAddNewCard =(TextView)findViewById(R.id.txt_add_new_card);
		txtCardHeader =(TextView)findViewById(R.id.txt_header_card);
		recyclerViewCards=(RecyclerView)findViewById(R.id.recycler_cards);
		recyclerViewCards.setHasFixedSize(true);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerViewCards.setLayoutManager(layoutManager);
		txtCardHeader.setTypeface(typefaceSemiBold);
		txtAddNewCard.setTypeface(typefaceSemiBold);
		// The shared notification badge from the base activity is not used on this screen.
		txtNotificationCount.setVisibility(View.GONE);

	}
	/**
	 * Reads from the intent whether a card is being selected and sets the headers accordingly.
	 */
	public void getDataIntent(){
		// When the extra is missing this defaults to false, which gives manage mode and its
		// headers.
		isSelectCards = getIntent().getBooleanExtra("IS_SELECT_CARDS", false);
		if(isSelectCards){
			txtHeader.setText(activity.getString(R.string.select_cards));
			txtCardHeader.setText(activity.getString(R.string.select_card_for_booking));

		}else{
			txtHeader.setText(activity.getString(R.string.manage_cards));
			txtCardHeader.setText(activity.getString(R.string.select_default_card));
		}
	}

	private void callCardsApi(){
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug( "Managecards onActivityResult called");
		// A successful add-card return refreshes the list; other request codes with RESULT_OK are
		// ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode){
			case AppConstants.ADD_CARD_RESULT:
				callCardsApi();
				break;
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			// When a child screen is cancelled, this screen closes as well.
			finish();
		} 
	}

	/**
	 * To show two buttons dialog, for getting popup message before delete or default card.
	 * @param toastMessage
	 * @param isCancelable
	 * @param okMsg
	 * @param cancelMsg
	 * @param listenerOk
	 * @param listenerCancel
	 */
	private void showActionDialog(String toastMessage, boolean isCancelable, String okMsg,
			String cancelMsg, OnClickListener listenerOk, OnClickListener listenerCancel) {
		// Kept in a field so the result handlers and CancelListener can dismiss the same dialog
		// later.
		twoButtonActionDialog = new TwoButtonActionDialog(activity, okMsg,
				cancelMsg, toastMessage, listenerOk, listenerCancel);
		twoButtonActionDialog.show();
		// Applied after show(), so the flag affects the dialog that is already visible.
		twoButtonActionDialog.setCancelable(isCancelable);
	}

	private class DeleteApiCallResult implements ApiCallAsyncTaskDelegate{
		/**
		 * The position is captured when the handler is built, so it must still match the current
		 * list when the response arrives.
		 */
		private int selectedPosition=0;
		public DeleteApiCallResult(int selectedPosition) {
			this.selectedPosition=selectedPosition;
		}
		@Override
		public void apiCallResult(String result) {
			// The confirm dialog is closed first, whatever the outcome of the request.
			if (twoButtonActionDialog != null
					&& twoButtonActionDialog.isShowing()) {
				twoButtonActionDialog.dismiss();
			}
			// A response holding this HTML page start is treated as a server error page rather
			// than JSON.
			if(result.contains("<!DOCTYPE html><html><head>")){
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			}else{
				MessageModel messageResponse ;messageResponse=responseParser.getSuccessModel(result);

				if(messageResponse!=null){
					// The type is trimmed and compared without case, and only the first message is
					// shown.
					if(messageResponse.getType().trim().equalsIgnoreCase("SUCCESS")){
						displayToastMessage(messageResponse.getMessages()[0]);	
						// On success the card is removed locally and the adapter redrawn before
						// the refresh call.
						multipleCardDetailsModels.remove(selectedPosition);
						adapter.notifyDataSetChanged();
						callCardsApi();
					}else{
						displayToastMessage(messageResponse.getMessages()[0]);	
					}
				}
			}
		}

	}

	private class FetchChatApiResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String result) {
			txtAddNewCard.setVisibility(View.VISIBLE);
			// For this parse the parser reports problems with a dialog instead of a toast.
			responseParser.setToShowErrorDialog(true);
			responseParser.setToShowErrorToast(false);

			// The old list is emptied before the field takes the newly parsed list.
			if(multipleCardDetailsModels!=null && multipleCardDetailsModels.size()>0){
				multipleCardDetailsModels.clear();
			}
			multipleCardDetailsModels=responseParser.getMultipleCardDetailsResponseModel(result);

			// When parsing fails, no new adapter is set and the recycler keeps its current one.
			if(multipleCardDetailsModels !=null){
				// Every refresh builds a new adapter around the new list, with both row callbacks
				// attached.
				adapter = new MultipleCardsAdapter(activity, multipleCardDetailsModels, new OnCardsListDeleteClickListner(),new OnCardsListDefaultClickListner());
				recyclerViewCards.setAdapter(adapter);
			}
		}
	}

	/**
	 * To perform dialog ok click listener functionality, and doing card delete api call.
	 */
	private class OkListener implements OnClickListener {
		private int position=0;
		public OkListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			callDeleteCardsApi(position);
		}
	}
	/**
	 * To perform dialog cancel click listener functionality.
	 */
	private class CancelListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (twoButtonActionDialog != null
					&& twoButtonActionDialog.isShowing()) {
				twoButtonActionDialog.dismiss();
			}

		}
	}

	private class OnAddNewCardClickListner implements OnClickListener{

		@Override
		public void onClick(View arg0) {

		}

	}

	/**
	 * Back button click listner
	 */
	private class OnBackButtonClickListner implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Routes the toolbar back button through onBackPressed, so both back paths return the
			// same result.
			onBackPressed();
		}

	}
	/**
	 * To handle the result of making a card default.
	 *
	 */
	private class MakeDefaultApiResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String result) {
			// Parse errors are not toasted here.
			responseParser.setToShowErrorToast(false);
			MessageModel messageResponse= responseParser.getSuccessModel(result);
			if(messageResponse!=null){
				if(messageResponse.getType().equalsIgnoreCase("Success")){
					// Each pass overwrites str, so it ends as the last message plus a comma; the
					// comma is then cut off. For example, messages ["Saved"] give "Saved," and
					// then "Saved".
					String str= "";
					for(String msg :messageResponse.getMessages()){
						str=msg+",";
					}
					if(str.lastIndexOf(',')!=-1)
						str=str.substring(0, str.lastIndexOf(','));
					Toast.makeText(activity,str, Toast.LENGTH_SHORT).show();
					callCardsApi();
				}
			}
		}
	}

	private class PrebookingApiCallResult implements ApiCallAsyncTaskDelegate{
		@Override
		public void apiCallResult(String result) {
			Logger.debug("Prebooking response :"+result);
			// The same HTML-page check as in the delete handler; a match skips parsing and shows a
			// long toast.
			if(result.contains("<!DOCTYPE html><html><head>")){
				Toast.makeText(activity,getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
			}else{
				 // Kept in a field; only a non-null model leads on to the card refresh.
				 prebookingResponseModel = responseParser.getPreBookingResponseModel(result);
				if (prebookingResponseModel != null) {
					callCardsApi();
				} 
			}

		}

	}

	//Returns the first card, or that no card is available, to the caller
	@Override
	public void onBackPressed() {
		
		// The result code is always RESULT_OK, and cardavailable tells the caller whether id and
		// card number are present. A null or empty list gives false; a list of three gives back
		// element 0.
		if(multipleCardDetailsModels!=null){
			
			if(multipleCardDetailsModels.size()==0){
				Intent intent = new Intent();
				intent.putExtra("cardavailable", false);
				setResult(RESULT_OK,intent);
			}else{
				Intent intent = new Intent();
				intent.putExtra("id", multipleCardDetailsModels.get(0).getUserCreditCardDetailsId());
				intent.putExtra("cardnumber", multipleCardDetailsModels.get(0).getCardNumber());
				intent.putExtra("cardavailable", true);
				setResult(RESULT_OK,intent);
			}
			
		}else{
			Intent intent = new Intent();
			intent.putExtra("cardavailable", false);
			setResult(RESULT_OK,intent);
		}
		
		// setResult comes before the base back handling so the result is in place when the
		// activity finishes.
		super.onBackPressed();
	}

}
