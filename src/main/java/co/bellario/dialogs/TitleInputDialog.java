/*
 * Shows a text field prefilled with a default title and, on Set, passes the current text to a
 * Listener if one was given; Cancel reports nothing.
 */
package co.bellario.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import co.bellario.R;

/**
 * Input dialog for title text.
 * 
 */
public class TitleInputDialog extends AlertDialog {
	/**
	 * Callback triggered when a title is set
	 */
	public interface Listener {
		public void onTitleSet(TitleInputDialog dialog, String title);
	}

	/**
	 * Kept as a field so that the Set handler reads the text at click time.
	 */
	private EditText titleInput;

	public TitleInputDialog(Context context, String defaultTitle,
			final Listener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.titleinputdialog, null);
		this.titleInput = (EditText) dialogView
				.findViewById(R.id.titleinputdialog_title);
		titleInput.setText(defaultTitle);
		this.setIcon(R.drawable.ic_title);
		this.setTitle("Set Title");
		this.setView(dialogView);
		this.setButton(AlertDialog.BUTTON_POSITIVE, "Set",
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With a null listener, Set just closes the dialog; the text passed on may
						// be empty.
						if (listener != null)
							listener.onTitleSet(TitleInputDialog.this, titleInput.getEditableText()
									.toString());
					}
				});
		this.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new OnClickListener() {

					// Empty handler; the button only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}
}
