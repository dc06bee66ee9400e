/*
 * Turns each state change from the app state tracker into a new UrlBuilder built with 0 and
 * dispatches it. The received value is ignored, so every kind of change triggers one dispatch.
 */
package app.analytics;

public final class SessionTrigger extends EventProvider<model.UrlBuilder>
{
	public SessionTrigger( AppStateTracker tracker)
	{
		Callback listener =  new Callback()
		{

			public final void accept(final Object value)
			{
				EventProvider eventProvider = SessionTrigger.this;
				Object defaultValue = model.UrlBuilder.defaultValue;
				eventProvider.getClass();
				SessionTrigger.this.getClass();
				model.UrlBuilder urlBuilder = new model.UrlBuilder(0);
				SessionTrigger.this.dispatch(urlBuilder);
			}
		};
		tracker.addListener(listener);
	}
}
