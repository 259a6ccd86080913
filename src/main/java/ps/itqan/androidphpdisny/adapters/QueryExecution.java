/*
 * Sends one HTTP request off the UI thread. It pairs each name in Words with the execute argument
 * at the same index and returns the response text from makeHttpRequest as the task result.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryExecution extends AsyncTask<String, String, String> {
	Context context;
	String Url,method;
	List<String> Words;

	public QueryExecution(Context context, String Url, List<String> Words) {
		this.context = context;
		this.Url = Url;
		this.Words = Words;
		// Requests use POST unless the four-argument constructor names another method.
		this.method="POST";
	}
	public QueryExecution(Context context, String Url, List<String> Words, String method) {
		this.context = context;
		this.Url = Url;
		this.Words = Words;
		this.method=method;
	}
	
	@Override
	protected void onPreExecute() {
		try {
			super.onPreExecute();
		} catch (Exception e) {
		}

	}

	@Override
	protected String doInBackground(String... parameters) {

		// getting JSON from URL

		try {
			JSONParser jParser = new JSONParser();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Needs at least as many parameters as names. With names ["id","qty"] and
			// execute("5","2"), the request sends id=5 and qty=2. Any exception makes the result
			// null.
			for (int i = 0; i < Words.size(); i++) {
				nameValuePairs.add(new BasicNameValuePair(Words.get(i).toString(), parameters[i]));
			}

			return jParser.makeHttpRequest(Url, method, nameValuePairs);

		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(String Json) {

	}

}
