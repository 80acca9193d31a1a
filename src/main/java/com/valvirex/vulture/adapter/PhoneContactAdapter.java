/*
 * Keeps the full contact list fixed and shows a filtered copy. The Filter matches the typed text
 * against each contact on the filter's worker thread, and publishResults swaps in the new shown
 * list and refreshes the rows. Until the first filter pass the shown list is empty, so nothing is
 * suggested. For a chosen row, the Filter's result string is the contact's number, not the name.
 */
package com.valvirex.vulture.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valvirex.vulture.business.po.UserPhoneContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact suggestions for a typed number or name: the contacts whose number or name holds the
 * typed text (spaces ignored). Rows show the name and the number.
 */
public class PhoneContactAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private final List<UserPhoneContactModel> contacts;
    private List<UserPhoneContactModel> shown = new ArrayList<>();

    public PhoneContactAdapter(Context context, List<UserPhoneContactModel> contacts) {
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    /** The contact at a position of the shown (filtered) list. */
    public UserPhoneContactModel getContact(int position) {
        // A position outside the shown list gives null instead of throwing.
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id of their own, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        UserPhoneContactModel contact = shown.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(contact.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(contact.getPhone());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Spaces are stripped because stored numbers have none. For example, "12 34"
                // becomes "1234" and matches "01234". A null or empty text matches every contact,
                // because contains("") is always true.
                String typed = constraint == null ? "" : constraint.toString().replace(" ", "");
                List<UserPhoneContactModel> matches = new ArrayList<>();
                for (UserPhoneContactModel contact : contacts) {
                    // The number is never null here, since the model calls replace on it when
                    // constructed, but the name may be null, so only the name is checked.
                    if (contact.getPhone().contains(typed)
                            || (contact.getName() != null && contact.getName().contains(typed))) {
                        matches.add(contact);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the UI thread, so shown is only ever swapped there, and getCount
                // and getView see a whole list.
                shown = (List<UserPhoneContactModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((UserPhoneContactModel) resultValue).getPhone();
            }
        };
    }
}
