package service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for outside code that cannot be had here: the base of the service a browser binds to.
 * It is a plain android.app.Service that binds nothing.
 */
public class ServiceBase extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
