package com.obbebex.ite.application.helper;

import com.obbebex.ite.application.dialog.LoginDialog;
import com.obbebex.ite.model.server.api.ServerConnection;

import java.io.IOException;
import java.net.Socket;
import java.util.prefs.Preferences;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class LoginHelper {

	public static ServerConnection getConnection() {
		return LoginHelper.connection;
	}

	private static ServerConnection connection;

	public static String getServerVersion() {
		if (connection != null) {
			return connection.getServerVersionNumber();
		}
		return null;
	}

	/**
	 * Wird auf die Registry Keys zugegriffen wird der Port geloescht wenn die
	 * Verbindung nicht hergestellt werden kann
	 */
	public static void checkRegistryPort() {
		Socket s = null;
		try {
			s = new Socket("localhost", Preferences.userRoot().node("Obbebex/ITE/iteclient").getInt("ServerPort", 0));
		} catch (IOException e1) {
			Preferences.userRoot().node("Obbebex/ITE/iteclient").putInt("ServerPort", 0);
		}
		if (s != null)
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static void login() throws InterruptedException {

		Shell parentShell = new Shell();
		LoginDialog logindialog = new LoginDialog(parentShell);
		int state = logindialog.open();
		parentShell.dispose();
		// Taken before the state check, so it is set even when the dialog is cancelled.
		connection = logindialog.getConnection();
		final int localLogin = 9;

		// Result 9 marks a local login through the LOCAL_LOGIN system property; any other result
		// but Cancel returns without further action.
		if (state == localLogin) {
			System.setProperty("LOCAL_LOGIN", "true");
		} else if (state == Window.CANCEL) {
			// dialog was cancelled
			throw new InterruptedException();
		}
	}

	public static void resetRegistry() {
		Preferences.userRoot().node("Obbebex/ITE/iteclient").putInt("ServerPort", 0);
	}

}
