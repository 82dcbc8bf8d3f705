/*
 * Shows a dialog without a title bar, built from the msgedittxt layout, with a text field and two
 * buttons. Both buttons only dismiss it, so the dialog itself does nothing with the typed text.
 */
package ihl.luckydraw;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class EditItemDialog extends Dialog implements View.OnClickListener {
	public Activity owner;
	public Button confirmButton;
public Button backButton;
	public EditText messageEdit;
	public EditItemDialog(Activity own) {
		super(own);
		this.owner = own;
	}

	@Override
	public void onClick(View view) {

		// Both buttons reach this method through the listeners set in onCreate. Any other view id
		// is ignored.
		switch (view.getId()) {
		case R.id.btn_dialog:
			dismiss();
			break;
		case R.id.buttonBack:
			dismiss();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgedittxt);
		confirmButton = (Button) findViewById(R.id.btn_dialog);
		backButton = (Button) findViewById(R.id.buttonBack);

		messageEdit = (EditText) findViewById(R.id.editText);

		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}
}
