/*
 * Controller for a numeric challenge-answer prompt. onClick2 binds the views, localized labels and
 * listeners. init then opens a random numeric custom keyboard for the input field, so onClick2
 * must run first. The question, mode and request data come from the challenge notification held in
 * the application's session state. KeyHandler edits the field text directly, submitAnswer encrypts
 * and sends the typed answer, and cancel, resend and submit all end in dismissCustomKeyboard.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseController;
import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.DigitMapper;

public class UserChallengeDialog extends BaseController{

	/**
	 * It reacts only to ACTION_DOWN. It always returns false, so the event is not consumed and the
	 * view can still handle it.
	 */
	class KeyHandler implements View.OnKeyListener{

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9){
					String text = inputField.getText().toString();
					// Digits are always appended at the end, whatever the cursor position, and the
					// cursor is then moved to the end.
					String d = DigitMapper.digitFor(keyCode);
					inputField.setText(text + d);
					inputField.setSelection(inputField.getText().length());
				}// if keycode is del
				else if(keyCode == KeyEvent.KEYCODE_DEL){
					String text = inputField.getText().toString();
					// If the cursor is not at the end, delete clears the whole field; otherwise it
					// removes the character before the cursor. For example, "123" with the cursor
					// at 3 becomes "12", and with the cursor at 1 becomes "".
					if(inputField.getSelectionEnd() != text.length()){
						inputField.setText("");
					}
					else{
						StringBuilder sb = new StringBuilder();
						sb.append(text);
						// A selection end of 0 means the field is empty, which avoids calling
						// deleteCharAt(-1).
						if(inputField.getSelectionEnd() != 0){
							sb.deleteCharAt(inputField.getSelectionEnd() - 1);
						}
						inputField.setText(sb.toString());	
						inputField.setSelection(inputField.getText().length());
					}
				}
				
				// clear key empties the text
				if(keyCode == KeyEvent.KEYCODE_CLEAR){
					inputField.setText("");
				}
			}
			
			return false;
		}
		
	}
	
	class SubmitClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			submitAnswer();
		}
		
	}
	
	private String messageText;
	
	private Button cancelButton;
	private Button confirmButton;
	private View.OnKeyListener keyListener;
	/**
	 * Set by init and cleared by release; isKeyboardShown reports it.
	 */
	private boolean keyboardShown;
	private TextView messageView;
	private Button resendButton;
	private TextView titleView;
	private EditText inputField;
	
	public UserChallengeDialog(BaseActivity activity) {
		super(activity);
	}
	
	/**
	 * Requires inputField to be bound by onClick2, because the window token is read from it.
	 */
	private void dismissCustomKeyboard(){
		InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
		
		// On the full challenge input screen there is no popup: the screen itself closes.
		if (popup != null) {
			popup.hide();
		} else {
			host.finish();
		}
		host.hideCustomKeyboard();
	}
	
	@Override
	public void init() {
		// The ViewConfig tag is attached in onClick2, so init called before onClick2 would fail
		// here.
		ViewConfig viewConf = (ViewConfig) inputField.getTag();
		host.showUserChallengeCustomKeyboard(viewConf);
		inputField.requestFocus();
		keyboardShown = true;
	}

	@Override
	public void onClick2(View view) {
		this.inputField = (EditText) view.findViewById(R.id.editTextInput);
		this.resendButton = (Button) view.findViewById(R.id.buttonResend);
		this.confirmButton = (Button) view.findViewById(R.id.buttonOk);
		this.cancelButton = (Button) view.findViewById(R.id.buttonCancel);
		this.messageView = (TextView) view.findViewById(R.id.textViewMessage);
		this.titleView = (TextView) view.findViewById(R.id.textViewTitle);
		
		// set language
		titleView.setText(TextRegistry.getText(apiProxy, TextKey.USER_CHANLLEGE_TITLE));
		inputField.setHint(TextRegistry.getText(apiProxy, TextKey.USER_CHANLLEGE_PLACEHOLDER));
		inputField.setFocusableInTouchMode(true);
		resendButton.setText(TextRegistry.getText(apiProxy, TextKey.RESEND_USER_CHALLENGE));
		confirmButton.setText(TextRegistry.getText(apiProxy, TextKey.CONFIRM));
		cancelButton.setText(TextRegistry.getText(apiProxy, TextKey.CANCEL));
		
		
		confirmButton.setOnClickListener(new SubmitClickListener());
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissCustomKeyboard();
			}
		});
		
		// Both keyboard type arguments are RANDOM_NUMERIC; init reads this tag back to open the
		// custom keyboard.
		inputField.setTag(new ViewConfig(KeyboardType.RANDOM_NUMERIC,
				KeyboardType.RANDOM_NUMERIC,
				FieldKind.NUMBER, null));
		
		// The listener hides the system keyboard and returns true to consume the touch, so focus
		// has to be requested by hand.
		inputField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) {
			        imm.hideSoftInputFromWindow( view.getWindowToken(), 0);
			    }
			    inputField.requestFocus();
			    
			    return true;
			}
		});
		
		keyListener = new KeyHandler();
		inputField.setOnKeyListener(keyListener);
		// Requires the session state to already hold the challenge notification.
		messageText = application.getSessionState().getChallengeNotification().getChallengeQuestion();
		messageView.setText(messageText);
		
		resendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resend reuses the stored challenge mode and closes the prompt straight away.
				char challengeMode = application.getSessionState().getChallengeNotification().getChallengeMode();
				apiWrapper.resendUserChallenge(challengeMode);
				dismissCustomKeyboard();
			}
		});
	}

	@Override
	public void release() {
		keyboardShown = false;
	}
	
	public boolean isKeyboardShown(){
		return keyboardShown;
	}
	
	public View.OnKeyListener getKeyListener(){
		return keyListener;
	}
	
	public void submitAnswer(){
		
		// Returns silently when onClick2 has not bound the views yet.
		if(inputField == null) return;
		
		String rawAnswer = inputField.getText().toString();

		UserChallengeNotificationMessage notiMsg = application.getSessionState().getChallengeNotification();
		// The device serial number is the salt for the encryption and is also passed to
		// buildChallengeAnswer.
		String lv_salt = application.getDeviceSerialNo();
		
		// The notification's request time is passed to encryptAnswer, to buildChallengeAnswer and
		// again to sendUserChallengeAnswer.
		String answerEnryt = apiWrapper.encryptAnswer(rawAnswer, lv_salt, notiMsg.getRequestTime());
		
		long timeLag = apiWrapper.getSessionInfo().getTimeLag();
		
		String answer = apiWrapper.buildChallengeAnswer(
				answerEnryt,
				lv_salt,
				notiMsg.getRequestTime(),
				timeLag);
		
		// save latest answer
		String username = apiWrapper.getTradeContext().getUserId();
		// The encrypted answer is kept in the session before it is sent.
		application.getSessionState().setChallengeAnswer(answerEnryt);
			
		apiWrapper.sendUserChallengeAnswer(
				notiMsg.getRequestTime(), 
				notiMsg.getRequestNo(),
				notiMsg.getChallengeMode(), 
				answer, 
				notiMsg.getAnswerType(), 
				0);
		
		// The prompt closes right after sending, without waiting for the server's reply.
		dismissCustomKeyboard();
	}
}
