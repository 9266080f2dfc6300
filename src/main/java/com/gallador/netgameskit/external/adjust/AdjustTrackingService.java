/*
 * Forwards lifecycle and event tracking to the Adjust SDK and relays its attribution results to
 * native code. Plain events go straight to Adjust. Revenue events first run in an AsyncTask that
 * fetches an exchange rate over HTTP, converts the amount and then, on the main thread, reports it
 * in cents; if the lookup fails the event is dropped. onResume registers this instance as the
 * finished listener, whose attribution fields reach native code on the GL thread.
 */
package com.gallador.netgameskit.external.adjust;

import android.os.AsyncTask;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnFinishedListener;
import com.adjust.sdk.ResponseData;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.ThreadHelper;
import com.gallador.cocoskit.services.Service;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class AdjustTrackingService extends Service implements OnFinishedListener
{
	private static final String LOG_TAG = "AdjustTrackingService";
	
	// Internal revenue data structure used by background async task.
	static class RevenueDetails
	{
		public String event;
		public String transactionId;
		public String sourceCurrency;						// 3 letter code for the selling currency.
		public String destCurrency = "USD";						// 3 letter code for the buying currency (should be USD)
		public double sourceAmount = 0;
		public double destAmount = 0;
	}
	
	// Background event tracking because we need to convert the revenue to USD.
	static class TrackRevenueEventTask extends AsyncTask<RevenueDetails, Void, RevenueDetails>
	{
		String stringFromInputStream(InputStream inputStream) throws Exception
		{
			BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			StringBuilder responseStrBuilder = new StringBuilder();

			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
				responseStrBuilder.append(inputStr);

			return responseStrBuilder.toString();
		}
		
		/**
		 * Any error (network, parse or missing key) leaves the -1 marker, which doInBackground
		 * treats as failure because it accepts only rates of zero or more.
		 */
		double getAPIData(String sourceCurrency, String destCurrency)
		{
			double result = -1;
				
			try
			{
				// The key, e.g. "EUR-USD", serves both as the URL parameter and as the name of the
				// JSON object holding "val".
				String query = String.format("%s-%s", sourceCurrency, destCurrency);
				String urlString = String.format("http://www.freecurrencyconverterapi.com/api/convert?q=%s&compact=y", query);
				URL url = new URL(urlString);
				URLConnection conn = url.openConnection();
				InputStream stream = conn.getInputStream();
				String resultJSON;
				try
				{
					resultJSON = stringFromInputStream(stream);
				}
				finally
				{
					stream.close();
				}
				JSONObject jobj = new JSONObject(resultJSON);
				result = jobj.getJSONObject(query).getDouble("val");
			}
			catch (Exception e)
			{
				
			}
			
			return result;
		}
		
		@Override
		protected RevenueDetails doInBackground(RevenueDetails... details)
		{
			// Only the first argument is converted.
			RevenueDetails revenue = details[0];
			double result = getAPIData(revenue.sourceCurrency, revenue.destCurrency);
			
			if (result >= 0)
			{
				Log.e("AdjustTracking", String.format("Conversion %s-%s at rate %f", revenue.sourceCurrency, revenue.destCurrency, result));
				// E.g. a rate of 1.1 on a sourceAmount of 5.0 gives destAmount 5.5.
				revenue.destAmount = result * revenue.sourceAmount;
			}
			else
			{
				Log.e("AdjustTracking", String.format("Failed conversion %s-%s", revenue.sourceCurrency, revenue.destCurrency));
				// A null result tells onPostExecute to skip reporting.
				revenue = null;
			}

			return revenue;
		}
		
		@Override
		protected void onPostExecute(RevenueDetails result)
		{
			// Runs on the main thread after doInBackground; e.g. destAmount 5.5 is sent as 550.
			if (result != null)
			{
				// Convert USD to cents.
				Adjust.trackRevenue(result.destAmount * 100, result.event);
			}
			else
			{
				Log.e("AdjustTrackingService", "No result");
			}
		}
	}
	
	@Override
	public void onResume()
	{
		// Super lifecycle method call.
		super.onResume();
		
		Adjust.onResume(OutplayActivity.getActivity());
		// Set again on every resume so attribution callbacks reach this instance.
		Adjust.setOnFinishedListener(this);
	}
	
	@Override
	public void onPause()
	{
		// Super lifecycle method call.
		super.onPause();
		
		// Report activity paused.
		Adjust.onPause();
	}
	
	/**
	 * Track a non-revenue event.
	 */
	public static void trackEvent(String event)
	{
		Adjust.trackEvent(event);
	}

	/**
	 * Track a revenue event.
	 *
	 * We convert the sourceCurrency/sourceAmount to USD for reporting to Adjust.
	 */
	public static void trackRevenueEvent(String event, String transactionId, double amount, String currencyCode)
	{
		// destCurrency keeps its "USD" default, so every revenue event is converted to that
		// currency.
		RevenueDetails details = new RevenueDetails();
		details.event = event;
		details.transactionId = transactionId;
		details.sourceCurrency = currencyCode;
		details.sourceAmount = amount;
		
		TrackRevenueEventTask conversionTask = new TrackRevenueEventTask();
		// Returns at once; the revenue is reported later, or not at all if the conversion fails.
		conversionTask.execute(details);
	}
	
	@Override
	public void onFinishedTracking(ResponseData responseData)
	{
		final boolean success = responseData.wasSuccess();
		// Six fields in fixed order (token, name, network, campaign, adgroup, creative); the array
		// position is the only label native code gets.
		final String[] data =
		{
			responseData.getTrackerToken(),
			responseData.getTrackerName(),
			responseData.getNetwork(),
			responseData.getCampaign(),
			responseData.getAdgroup(),
			responseData.getCreative()
		};
		
		ThreadHelper.callOnGLThread(new Runnable()
		{
			public void run()
			{
				reportTrackingResult(success,data);
			}
		});
	}
	
	// JNI method call to report as much of the tracking details as possible.
	private native void reportTrackingResult(boolean success, String[] data);
}
