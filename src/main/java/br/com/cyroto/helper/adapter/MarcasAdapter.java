/*
 * Displays brand names in cards and narrows them by a text search. objects keeps the full list
 * from the caller and newList the displayed subset, which starts as a full copy; count, item
 * lookup and row binding all read newList. The filter from getFilter matches brand names against
 * the full list without regard to case or accents. publishResults swaps its matches into newList
 * before notifying the view, and updateDataSetChanged undoes any filtering.
 */
package br.com.cyroto.helper.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.helper.R;
import br.com.cyroto.helper.model.MarcasCard;

import java.text.Normalizer;
import java.util.ArrayList;

public class MarcasAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<MarcasCard> objects = new ArrayList<>();
    /**
     * Public, so outside code can read or change the displayed subset directly; changes show after
     * notifyDataSetChanged.
     */
    public ArrayList<MarcasCard> newList = new ArrayList<>();

    public MarcasAdapter(Context context, ArrayList<MarcasCard> objects) {
        this.context = context;
        this.objects = objects;
        this.layoutInflater = LayoutInflater.from(context);
        newList.addAll(objects);
    }

    @Override
    public int getCount() {
        return newList.size();
    }

    @Override
    public MarcasCard getItem(int position) {
        return newList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Refills the displayed list from the full list, dropping any active filter, then redraws.
     */
    public void updateDataSetChanged(){
        newList.clear();
        newList.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when none is recycled; its ViewHolder is built from it once
        // and kept as the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.card_marcas, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews( getItem(position), (ViewHolder) convertView.getTag());

        return convertView;
    }

    /**
     * Only the name text is bound from the item.
     */
    private void initializeViews(MarcasCard object, ViewHolder holder) {
        holder.txtNome.setText(object.getNome());
    }


    @Override
    public Filter getFilter() {
        // Each call builds a fresh filter over the full list, so every query is checked against
        // all brands, not the previous matches.
        return new UserFilter(this, objects);
    }

    private static class UserFilter extends Filter {
        private final MarcasAdapter adapter;
        private final ArrayList<MarcasCard> originalList;
        private final ArrayList<MarcasCard> newList;

        private UserFilter(MarcasAdapter adapter, ArrayList<MarcasCard> originalList) {
            super();
            this.adapter = adapter;
            this.originalList = originalList;
            this.newList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            newList.clear();
            final FilterResults results = new FilterResults();
            if (constraint.length() == 0) {
                //Adiciona o conteudo original da lista no caso de uma entrada vazia
                newList.addAll(originalList);
            }  else {
                // Lowercasing, trimming, NFD decomposition and removal of non-ASCII marks turn "
                // Açúcar" into "acucar" on both sides, so "acu" matches it anywhere in the name.
                final String filterPattern =
                        Normalizer.normalize(constraint.toString().toLowerCase().trim(), Normalizer.Form.NFD)
                                .replaceAll("[^\\p{ASCII}]", "");

                for (final MarcasCard object : originalList) {
                    String x = Normalizer.normalize(object.getNome().toLowerCase().trim(), Normalizer.Form.NFD)
                            .replaceAll("[^\\p{ASCII}]", "");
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
            // Matches are copied rather than shared, so the filter's list can be cleared on the
            // next run without touching the display.
            adapter.newList.clear();
            adapter.newList.addAll((ArrayList) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the card, name text and image views once per inflated row.
     */
    protected class ViewHolder{

        private CardView view2;
        private TextView txtNome;
        private ImageView imageView13;

        public ViewHolder(View view){
            view2 = (CardView) view.findViewById(R.id.view2);
            txtNome = (TextView) view.findViewById(R.id.txtNome);
            imageView13 = (ImageView) view.findViewById(R.id.imageView13);
        }

    }
}
