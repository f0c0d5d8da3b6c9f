/*
 * Lists service categories as cards and opens the location screen for the tapped category. Two
 * lists are kept: cards, the full list given by the caller, and newList, the subset on display,
 * which starts as a copy of the full list. getFilter builds a filter over the full list that
 * matches names without regard to case or accents. On the UI thread it copies its matches into
 * newList and notifies the view, and every count, item and row call reads newList.
 */
package br.com.cyroto.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.cyroto.helper.MylocationActivity;
import br.com.cyroto.helper.R;
import br.com.cyroto.helper.model.ServiceList;

import java.text.Normalizer;
import java.util.ArrayList;

public class MainAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;

    private ArrayList<ServiceList> cards = new ArrayList<>();
    /**
     * The shown subset; getCount, getItem and getView all index into it, so positions refer to
     * filtered results.
     */
    private ArrayList<ServiceList> newList = new ArrayList<>();

    public MainAdapter(Context context, ArrayList<ServiceList> cards) {
        this.mContext = context;
        this.cards = cards;
        newList.addAll(cards);
    }

    @Override
    public int getCount() {
        return newList.size();
    }

    @Override
    public ServiceList getItem(int position) {
        return newList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids change whenever a filter changes the visible subset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ServiceList card = newList.get(position);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_main, parent, false);

            holder = new ViewHolder();
            holder.card = (CardView) convertView.findViewById(R.id.card_view);
            holder.valor = (TextView) convertView.findViewById(R.id.txtValor);
            holder.area = (TextView) convertView.findViewById(R.id.txtService);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row shows the same fixed price text; only the category name varies by item.
        holder.valor.setText("R$ 250,00");
        holder.area.setText(card.getNomeCategoriaServico());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the category id, converted to a String, under "idArea" along with its
                // name under "nomeService".
                Intent it = new Intent(mContext, MylocationActivity.class);
                it.putExtra("idArea", String.valueOf(card.getId()));
                it.putExtra("nomeService", card.getNomeCategoriaServico());
                mContext.startActivity(it);
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new filter is made on each call and always searches the full list rather than the
        // current subset, so narrowing a query rescans all categories.
        return new UserFilter(this, cards);
    }

    private static class UserFilter extends Filter {
        private final MainAdapter adapter;
        private final ArrayList<ServiceList> originalList;
        private final ArrayList<ServiceList> newList;

        private UserFilter(MainAdapter adapter, ArrayList<ServiceList> originalList) {
            super();
            this.adapter = adapter;
            this.originalList = originalList;
            this.newList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The filter reuses one list across runs and clears it first so earlier matches don't
            // pile up.
            newList.clear();
            final FilterResults results = new FilterResults();
            // An empty query restores every category.
            if (constraint.length() == 0) {
                newList.addAll(originalList);
            } else {
                // Lowercasing, trimming, NFD decomposition and stripping non-ASCII characters turn
                // " Elétrica" into "eletrica". Item names go through the same steps, so "eletr"
                // matches it.
                final String filterPattern =
                        Normalizer.normalize(constraint.toString().toLowerCase().trim(), Normalizer.Form.NFD)
                                .replaceAll("[^\\p{ASCII}]", "");

                for (final ServiceList object : originalList) {
                    String x = Normalizer.normalize(object.getNomeCategoriaServico().toLowerCase().trim(), Normalizer.Form.NFD)
                            .replaceAll("[^\\p{ASCII}]", "");
                    // This is a substring match, so the query can hit anywhere in the name.
                    if (x.contains(filterPattern)) {
                        newList.add(object);
                    }
                }

            }
            results.values = newList;
            results.count = newList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Matches are copied into the adapter's own list, so clearing the filter's list on a
            // later run doesn't change what is displayed.
            adapter.newList.clear();
            adapter.newList.addAll((ArrayList) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    class ViewHolder {
        public TextView valor;
        public TextView area;
        public CardView card;
    }
}
