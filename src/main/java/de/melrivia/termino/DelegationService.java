/*
 * Subclass of ServiceBase whose onCreate only calls the inherited one.
 */
package de.melrivia.termino;

import service.ServiceBase;

public class DelegationService extends ServiceBase
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
