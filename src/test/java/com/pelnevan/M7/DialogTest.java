/*
 * Drives the engine's dialog and input-box requests through PapagoJNI. Checks what Papago shows
 * and what reaches the engine when the user answers.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevan.M7.AD.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogTest extends AppTest {

	static AlertDialog shown() {
		// Idling first runs the posted checkJob work that shows the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles so the button's callback finishes before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sysDialogButtonsReachTheEngine() {
		start();
		// Type 2 gives both OK and Cancel; type 1, further down, gives OK only and hides the
		// negative button.
		PapagoJNI.SysDialog("Route", "Recalculate?", 2);
		AlertDialog dialog = shown();
		assertEquals("Route", shadowOf(dialog).getTitle().toString());
		assertEquals("Recalculate?", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(engineGot("cbSysDialogOK"));
		PapagoJNI.SysDialog("Route", "Recalculate?", 2);
		click(shown(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(engineGot("cbSysDialogCancel"));

		PapagoJNI.SysDialog("GPS", "No fix", 1);
		assertEquals(View.GONE, shown().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// Three dialogs in all: the two of type 2 and the one of type 1.
		assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void editDialogsHandTheTextOn() {
		start();
		PapagoJNI.SetEditTitle("Street");
		// A maximum length of 5 cuts MainRoad to MainR, and MainR is what the engine gets.
		PapagoJNI.EditInput("Main", 5);
		AlertDialog dialog = shown();
		assertEquals("Street", ((TextView) dialog.findViewById(R.id.username_view)).getText().toString());
		EditText edit = dialog.findViewById(R.id.username_edit);
		assertEquals("Main", edit.getText().toString());
		edit.append("Road");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(engineGot("cbEditInput MainR"));

		PapagoJNI.EditNumber("", 9);
		edit = shown().findViewById(R.id.username_edit);
		// The digits-only filter drops the letters: 12ab3 becomes 123.
		edit.append("12ab3");
		assertEquals("123", edit.getText().toString());
	}

	@Test
	public void inputBoxShowsAndHides() {
		EditText input = start().findViewById(R.id.input_edit);
		PapagoJNI.ShowInput("Taipei", 20);
		assertEquals(View.VISIBLE, input.getVisibility());
		assertTrue(input.hasFocus());
		input.append(" 101");
		// DONE fires the editor action listener set in onCreate, which sends the box's whole text.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(engineGot("cbEditInput Taipei 101"));
		PapagoJNI.HideInput();
		assertEquals(View.GONE, input.getVisibility());
	}

	@Test
	public void editInputViewOpens() {
		// Checks only that the content's first child is an EditText.
		View content = Robolectric.setupActivity(EditInputView.class).findViewById(android.R.id.content);
		assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof EditText);
	}
}
