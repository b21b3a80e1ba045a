/*
 * Shows a Titleable's title and edits it through a text input dialog prefilled with the current
 * title. Confirming writes the input to the model and shows it in the row. init fixes the click
 * handling, so outside listeners are refused.
 */
package co.bellario.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.bellario.dialogs.TitleInputDialog;
import co.bellario.model.Titleable;

public class TitleManagementItem extends ManagementItem {

    private Titleable titleable;

    public TitleManagementItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleManagementItem(Context context) {
        super(context);
        init(context, null);
    }

    private final void init(Context context, AttributeSet attrs) {
        // Calls super because this class's setOnClickListener throws. setTitleable must run before
        // the first click, since the handler reads titleable.
        super.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TitleInputDialog dialog = new TitleInputDialog(getContext(),
                        titleable.getTitle(), new TitleInputDialog.Listener() {

                            @Override
                            public void onTitleSet(TitleInputDialog dialog,
                                    String input) {
                                titleable.setTitle(input);
                                // Uses ManagementItem's setText to put the input into the title
                                // view.
                                setText(input);
                            }
                        });

                dialog.show();
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        throw new UnsupportedOperationException();
    }

    public void setTitleable(Titleable titleable) {
        this.titleable = titleable;
        title.setText(titleable.getTitle());
    }

}
