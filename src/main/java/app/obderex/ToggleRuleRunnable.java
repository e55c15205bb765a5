package app.obderex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.api.ApiManager;
import app.calls.AccountSession;

class ToggleRuleRunnable implements Runnable
{
	final ObdeRexInfoFragment fragment;
	ToggleRuleRunnable(ObdeRexInfoFragment infoFragment)
	{
		this.fragment = infoFragment;
	}

	@Override
	public void run()
	{
		String name = fragment.rule.name;
		
		// The rule named "Default" is sent as the time frame "*".
		if(fragment.rule.name.equals("Default"))
		{
			name = "*";
		}
		
		// The name is a form value, so '&', '=', '+' and '%' in it are escaped
		try
		{
			name = URLEncoder.encode(name, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		
		String post = "";
		// Asks for the opposite of the current state; the local flag flips only after the call
		// returns.
		if (fragment.rule.disabled)
		{
			post = "user=" + AccountSession.getExtension() + "&domain=" + AccountSession.getDomain() + "&time_frame=" + name + "&enable=yes";
		}
		else
		{
			post = "user=" + AccountSession.getExtension() + "&domain=" + AccountSession.getDomain() + "&time_frame=" + name + "&enable=no";
		}
		
		// The name is already encoded; any other space in the post body is escaped here.
		ApiManager.callApiArray("answerrule", "update",  post.replaceAll(" ", "%20"));

		fragment.rule.disabled = !fragment.rule.disabled;
	}
}
