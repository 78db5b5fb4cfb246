/*
 * A search panel with a text field, a search button and a result list. A click, or a setValue call
 * whose final text is not blank, copies the text into the held SValue and asks the requestor for
 * results. Business-type controls run a business search, and other types run a site search limited
 * to the control's website URL. Results fill the list through a new adapter and show a toast.
 * Tapping a row pushes a form holding either a business value or a web-view value. The
 * SearchButton config is looked up by controlId on each call, so setControlId must run before
 * setValue or a click.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.adapters.NearbyListArrayAdapter;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SWebViewValue;
import com.solrafen_corp.construction_manager.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchView extends RelativeLayout implements SView, AdapterView.OnItemClickListener, View.OnClickListener {
	private String controlId;
	private SystemButton btnSearch;
	private EditText txtSearch;
	private ListView listView;
	private SValue value;
	private NewSnappiiRequestor requestor;

	public SearchView(Context context) {
		super(context);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.search_tab_layout, this, true);
		listView= findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		btnSearch= findViewById(R.id.btn_search);
		txtSearch= findViewById(R.id.txt_search);
		txtSearch.setTypeface(StylingUtils.getAppTypeFace());
		txtSearch.setBackgroundResource(R.drawable.input_background);

		btnSearch.setOnClickListener(this);
		localize(this);
	}

	/**
	 * Sets the requestor and control id before returning, because setValue and onClick read the
	 * config through that id.
	 */
	public static SView createView(Context context, SearchButton control, NewSnappiiRequestor requestor) {
		SearchView view= new SearchView(context);
		view.setRequestor(requestor);
		view.setControlId(control.getControlId());

		// Hide the search panel for a business search without an online switch or search bar
		if (control.getShowOnlineSwitch().equals("No") && control.getShowSearchBar().equals("No") && control.getSearchType().equals("business")) {
			RelativeLayout searchTabPanelLayout= view.findViewById(R.id.search_tab_panel_layout);
			searchTabPanelLayout.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public String getControlId() {
		return controlId;
	}

	public NewSnappiiRequestor getRequestor() {
		return requestor;
	}

	@Override
	public SValue getValue() {
		return value;
	}

	@Override
	public boolean isViewEnabled() {
		return this.isEnabled();
	}

	@Override
	public boolean isVisible() {
		return ViewUtils.isVisible(this);
	}

	@Override
	public void onClick(View v) {
		final SearchButton sControl= (SearchButton) SnappiiApplication.getConfig().getControlById(getControlId());
		// Copies the typed text into the held value before the request, so setValue must have
		// supplied a value first.
		value.setTextValue(txtSearch.getText().toString());
		// The Object overload casts the result to a List and forwards it to the List overload,
		// which renders the rows.
		BaseAsyncHandler handler = new BaseAsyncHandler() {
			@Override
			public void onSuccess(Object data) {
				onSuccess((List) data);
			}

			public void onSuccess(List businessList) {
				renderView(businessList);
			}
		};

		// Business searches are sent even with blank text; site searches are skipped when blank.
		// Example: text "roof" with website URL W sends the query "roof site:W".
		if ("business".equals(sControl.getSearchType())) {
			requestor.getBusinessesListFromGoogle(getValue().getTextValue(), handler);
		} else {
			if (StringUtils.isNotBlank(getValue().getTextValue())) {
				String query = getValue().getTextValue() + " site:" + sControl.getWebsiteUrl();
				requestor.getSiteFromGoogle(query, handler);
			}
		}
	}

	private void localize(View searchPanel) {
		ViewUtils.localizeView(searchPanel, R.id.btn_search, "searchButton");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The new form is keyed by the control id of this view's value, not by the tapped row.
		SFormValue formValue= new SFormValue(getValue().getControlId());
		SValue itemValue;
		final SearchButton sControl= (SearchButton) SnappiiApplication.getConfig().getControlById(getControlId());
		// Rows from both search types are Business objects; the web branch uses only their URL.
		Business business= (Business) (listView.getAdapter()).getItem(position);
		if ("business".equals(sControl.getSearchType())) {
			SBusinessValue value= new SBusinessValue();
			itemValue= value;
			itemValue.setControlId("nearby-item");
			value.setBusiness(business);
		} else {
			SWebViewValue value= new SWebViewValue();
			itemValue= value;
			itemValue.setControlId("web-item");
			value.setUrl(business.getUrl());
		}

		formValue.addControlValue(itemValue);
		SnappiiApplication.getFormManager().pushForm(formValue);
	}

	private void renderView(List businesses) {
		final SearchButton sControl= (SearchButton) SnappiiApplication.getConfig().getControlById(getControlId());
		// Example: three business results toast "3 business loaded"; three site results toast "3
		// items loaded".
		String toastText= businesses.size() + ("business".equals(sControl.getSearchType()) ? " business " : " items ") + "loaded";
		Toast.makeText(getContext(), toastText, Toast.LENGTH_LONG).show();
		// A fresh adapter replaces any earlier results rather than appending to them.
		NearbyListArrayAdapter adapter= new NearbyListArrayAdapter(getContext(), businesses);
		listView.setAdapter(adapter);
	}

	@Override
	public void setControlId(String controlId) {
		this.controlId= controlId;
	}

	public void setRequestor(NewSnappiiRequestor requestor) {
		this.requestor= requestor;
	}

	@Override
	public void setSViewListener(SViewListener listener) {
	}

	@Override
	public void setValue(SValue value) {
		// The value is stored first because the onClick call below writes the field text into it.
		this.value= value;

		SearchButton control= (SearchButton) SnappiiApplication.getConfig().getControlById(this.controlId);
		// A non-empty forceResultMatch overrides the value's own text, and a non-blank result
		// starts a search at once, as a click would.
		if (StringUtils.isNotEmpty(control.getForceResultMatch())) {
			txtSearch.setText(control.getForceResultMatch());
		} else {
			txtSearch.setText(value.getTextValue());
		}

		if (StringUtils.isNotBlank(txtSearch.getText())) {
			onClick(SearchView.this);
		}
	}

	@Override
	public void setViewEnabled(boolean enabled) {
		this.setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		ViewUtils.setVisible(this, visible);
	}
}
