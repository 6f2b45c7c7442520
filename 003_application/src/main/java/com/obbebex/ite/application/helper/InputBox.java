/*
 * Modal SWT dialog that shows an icon, a message and a column of labelled single-line text fields
 * above OK and Cancel buttons. The constructor builds the whole widget tree, and open then runs
 * the event loop until a button disposes the shell. OK returns the field texts in field order, and
 * Cancel returns "-ABORTED-" in every slot. Closing the window any other way leaves the result
 * null.
 */
package com.obbebex.ite.application.helper;

import java.lang.reflect.Array;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputBox extends Dialog {
	private Shell shell;
	private Label label;
	private String message;
	private String[] result;

	public InputBox(Shell parent, String title, int style,
			final int iNumberOfFields, final int[] iFieldWith, final String[] labels,
			final String[] content) {
		super (parent, checkStyle(style));
		shell = new Shell (parent, 2144 | checkStyle (style));
		shell.setText (title);

		shell.setLayout (new GridLayout (2, false));

		// When widths are given, their count must equal the number of fields; otherwise SWT raises
		// its error before any field is built.
		if (iFieldWith != null) {
			if (Array.getLength(iFieldWith) != iNumberOfFields)
				SWT.error (SWT.ERROR_NULL_ARGUMENT);
		}
		
		/* display pre-defined image */
		Label l = new Label (shell, SWT.CENTER);
		Image img_ = shell.getDisplay().getSystemImage (checkImageStyle(style));
		l.setImage(img_);

		Composite body = new Composite(shell, SWT.NONE);
		final GridData data0 = new GridData();
		data0.grabExcessHorizontalSpace = true;
		data0.grabExcessVerticalSpace = true;
		data0.horizontalAlignment = GridData.FILL;
		data0.verticalAlignment = GridData.FILL;
		body.setLayoutData(data0);
		body.setLayout(new GridLayout(2, false));

		label = new Label (body, SWT.LEFT);
		final GridData data1 = new GridData();
		data1.grabExcessHorizontalSpace = true;
		data1.grabExcessVerticalSpace = true;
		data1.horizontalAlignment = GridData.FILL;
		data1.verticalAlignment = GridData.FILL;
		// The message label spans both columns of the body grid.
		data1.horizontalSpan = 2;
		label.setLayoutData(data1);

		final Text[] text = new Text[iNumberOfFields];

		// labels and content must each hold at least iNumberOfFields entries, and a null content
		// entry leaves that field empty.
		for (int i=0; i<iNumberOfFields; i++) {
			l = new Label(body, SWT.NONE);
			l.setText(labels[i]);
			text[i] = new Text(body, SWT.SINGLE | SWT.BORDER);
			if (content[i] != null)
				text[i].setText(content[i]);
			final GridData data2 = new GridData();
			data2.grabExcessHorizontalSpace = true;
			data2.horizontalAlignment = GridData.FILL;
			if (iFieldWith != null) {
				data2.minimumWidth = iFieldWith[i];
			}
			text[i].setLayoutData(data2);
		}
		// Selects the first field's preset text, which needs at least one field; with zero fields
		// this index fails.
		text[0].selectAll();

		Composite footer = new Composite(shell, SWT.NONE);
		final GridData data3 = new GridData();
		data3.grabExcessHorizontalSpace = true;
		data3.horizontalAlignment = GridData.FILL;
		// Spans both columns of the shell grid so the buttons sit below the icon and the body.
		data3.horizontalSpan = 2;
		footer.setLayoutData(data3);
		RowLayout rl = new RowLayout();
		rl.justify = true;
		rl.fill = true;
		footer.setLayout(rl);

		/* add [OK] button */
		final Button ok = new Button(footer, SWT.PUSH);
		ok.setText ("        OK        ");
		ok.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// Texts are copied before dispose because the Text widgets can no longer be read
				// once the shell is disposed.
				result = new String[iNumberOfFields];
				for (int i=0; i<iNumberOfFields; i++) {
					result[i] = text[i].getText();
				}
				shell.dispose ();
			}
		});

		shell.setDefaultButton(ok);

		final Point location = parent.getLocation();
		final Point size = parent.getSize();

		// Places the top-left corner 120 pixels left of and above the parent's centre; for a
		// parent at (100,50) sized 800x600 this gives x=380, y=230.
		final int x = (size.x / 2) + location.x - 120;
		final int y = (size.y / 2) + location.y - 120;
		shell.setLocation(x, y);

		/* add [Cancel] button */
		final Button cancel = new Button(footer, SWT.PUSH);
		cancel.setText ("      Cancel      ");
		cancel.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				result = new String[iNumberOfFields];
				for (int i=0; i<iNumberOfFields; i++) {
					result[i] = "-ABORTED-";
				}
				shell.dispose ();
			}
		});

	}

	/**
	 * Keeps exactly one modality with precedence system, then primary, then application, and falls
	 * back to application modal when none is set.
	 */
	protected static int checkStyle (int style) {
		/* table of available modality styles
			 * 	SWT.SYSTEM_MODAL
			 * 	SWT.PRIMARY_MODAL
			 * 	SWT.APPLICATION_MODAL
			 */
		if ((style & (SWT.SYSTEM_MODAL)) == SWT.SYSTEM_MODAL) {
			return SWT.SYSTEM_MODAL;
		} else if ((style & (SWT.PRIMARY_MODAL)) == SWT.PRIMARY_MODAL) {
			return SWT.PRIMARY_MODAL;
		} else if ((style & (SWT.APPLICATION_MODAL)) == SWT.APPLICATION_MODAL) {
			return SWT.APPLICATION_MODAL;	
		}
		return SWT.APPLICATION_MODAL;
	}

	/**
	 * Returns the first icon bit found, in the order error, information, question, warning,
	 * working, or SWT.NONE when none is set.
	 */
	protected static int checkImageStyle (int style) {
		/* table of available iImage styles
			 * 	SWT.ICON_ERROR
			 * 	SWT.ICON_INFORMATION
			 * 	SWT.ICON_QUESTION
			 * 	SWT.ICON_WARNING
			 * 	SWT.ICON_WORKING
			 */
		if ((style & (SWT.ICON_ERROR)) == SWT.ICON_ERROR) {
			return SWT.ICON_ERROR;
		} else if ((style & (SWT.ICON_INFORMATION)) == SWT.ICON_INFORMATION) {
			return SWT.ICON_INFORMATION;
		} else if ((style & (SWT.ICON_QUESTION)) == SWT.ICON_QUESTION) {
			return SWT.ICON_QUESTION;
		} else if ((style & (SWT.ICON_WARNING)) == SWT.ICON_WARNING) {
			return SWT.ICON_WARNING;
		} else if ((style & (SWT.ICON_WORKING)) == SWT.ICON_WORKING) {
			return SWT.ICON_WORKING;
		} 
		return SWT.NONE;
	}

	@Override
	public void setText (String string) {
		super.setText(string);
		shell.setText(string);
	}

	public String getMessage () {
		return message;
	}

	/**
	 * Rejects null through SWT's error and keeps the stored message and the visible label in step.
	 */
	public void setMessage (String message) {
		if (message == null)
			SWT.error (SWT.ERROR_NULL_ARGUMENT);
		this.message = message;
		label.setText (message);
	}

	public Image getImage () {
		return shell.getImage();
	}

	public void setImage (Image img) {
		if (img == null)
			SWT.error (SWT.ERROR_NULL_ARGUMENT);
		shell.setImage(img);
	}

	/**
	 * Blocks in the event loop, sleeping when no events are pending, until a button or the window
	 * close disposes the shell.
	 */
	public String[] open () {
		shell.pack ();
		shell.open ();
		shell.layout();
		while (!shell.isDisposed ()) {
			if (!shell.getDisplay ().readAndDispatch ()) shell.getDisplay ().sleep ();
		}
		return result;
	}

}
