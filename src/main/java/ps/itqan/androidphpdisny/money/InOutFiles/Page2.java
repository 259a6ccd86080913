package ps.itqan.androidphpdisny.money.InOutFiles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.BanksDBAdapter;
import ps.itqan.androidphpdisny.adapters.ChecksInAdapter;

/**
 * Checks tab of the InOut form: the list of incoming checks, kept in InOut.ChecksList by
 * ChecksInAdapter, whose Sum is the checks total.
 */
public class Page2 extends Fragment {

	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = container.getContext();
		View rootView = inflater.inflate(R.layout.inout_page2, container, false);

		ListView ChecksListView = (ListView) rootView.findViewById(R.id.InOut_P2_ChecksListView);
		// The adapter binds rows from the list, so a new voucher gets its four blank checks first
		if (InOut.ChecksList.isEmpty())
			for (int i = 0; i < 4 * 5; i++)
				InOut.ChecksList.add("");
		ChecksListView.setAdapter(new ChecksInAdapter(context,
				new BanksDBAdapter(context, R.layout.my_custom_dropdown, R.id.my_custom_dropdown_text)));

		Functions.OverrideFonts(context, rootView);
		return rootView;
	}
}
