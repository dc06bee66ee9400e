/*
 * Event provider on the provider queue whose mode argument changes no stored state.
 */
package app.analytics;

import java.util.HashMap;

public final class ProviderStub extends EventProvider
{
	public ProviderStub(int mode)
	{
		super();
		if (mode != 1)
		{
			new HashMap();
		}
	}
}
