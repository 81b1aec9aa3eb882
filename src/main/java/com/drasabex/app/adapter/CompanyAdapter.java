/*
 * Shows companies in item_company rows. A row with status 1 shows accept and refuse buttons, and
 * their listeners are created again on each bind. Any other status shows the accepted text and
 * hides both buttons. The list, context and dao are package fields that the accept and refuse
 * listeners and callbacks read. Those callbacks update or delete the company in the list and in
 * the local table, then redraw through notifyDataSetChanged.
 */
package com.drasabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drasabex.app.R;
import com.drasabex.app.db.hibernate.HibernateDao;
import com.drasabex.app.entity.Company;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter {

    ArrayList<Company> companies;
    Context context;
    /**
     * Gives access to the local company table. AcceptCallback runs update and delete SQL through
     * it, and RefuseCallback deletes by local id.
     */
    HibernateDao.GenericDao<Company> dao;

    /**
     * Stores the caller's list as it is, so the callbacks' removals change that same list.
     */
    public CompanyAdapter(ArrayList<Company> companies,HibernateDao.GenericDao dao,Context con) {
        this.companies = companies;
        this.dao=dao;
        context=con;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Company company= companies.get(position);
        CompanyViewHolder holder;
        if (convertView == null) {
            holder=new CompanyViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_company,null);
            holder.companyNameText= (TextView) convertView.findViewById(R.id.company_name);
            holder.acceptButton= (Button) convertView.findViewById(R.id.accept);
            holder.refuseButton= (Button) convertView.findViewById(R.id.refused);
            holder.acceptedText= (TextView) convertView.findViewById(R.id.is_accept);
            convertView.setTag(holder);
        }else{
            holder= (CompanyViewHolder) convertView.getTag();
        }

        if(company.getCompanyName()+""!=null)
            holder.companyNameText.setText(company.getCompanyName());



        // Status 1 is the only state that offers accept and refuse. AcceptCallback sets status 2,
        // and a company with status 2 falls to the else branch on its next bind.
        if(company.getStatus()==1){
                holder.acceptedText.setVisibility(View.GONE);
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.refuseButton.setVisibility(View.VISIBLE);
                // New listeners on each bind tie a recycled row's buttons to the company and
                // holder it shows now, not to the one it showed before.
                holder.acceptButton.setOnClickListener(new AcceptClickListener(this, company, holder));
                holder.refuseButton.setOnClickListener(new RefuseClickListener(this, company));
        }
        else{
                holder.acceptedText.setVisibility(View.VISIBLE);
                holder.acceptButton.setVisibility(View.GONE);
                holder.refuseButton.setVisibility(View.GONE);
        }



        return convertView;
    }

    /**
     * Holds one row's views; AcceptCallback also uses it to switch the row to accepted.
     */
    class CompanyViewHolder{
        TextView companyNameText;
        Button acceptButton;
        Button refuseButton;
        TextView acceptedText;
    }

}
