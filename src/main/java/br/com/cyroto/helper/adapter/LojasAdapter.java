/*
 * Shows store cards with a logo, trade name, address, phone and e-mail, and a tap on a card
 * expands or collapses its detail section. getView inflates a row only when none is recycled and
 * keeps its child views in a ViewHolder tag. It then rebinds the text and the Picasso-loaded logo
 * for the current store. The expanded state lives only in the row's views, so every binding resets
 * the row to collapsed, and a store scrolled away and back returns collapsed.
 */
package br.com.cyroto.helper.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.cyroto.helper.R;
import br.com.cyroto.helper.model.Loja;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LojasAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * Refers to the caller's list directly; the constructor replaces this initial empty list.
     */
    private List<Loja> cards = new ArrayList<Loja>();

    /**
     * Whether the last tapped card was left expanded. A tap toggles by the tapped card's own
     * details visibility, not by this flag.
     */
    private boolean mActive = false;

    public LojasAdapter(Context context, List<Loja> cards) {
        this.mContext = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Loja getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Loja loja = cards.get(position);

        final ViewHolder holder;

        // The holder is chosen before inflation: a recycled row already has one in its tag, and a
        // new row gets a fresh one that the next block fills in.
        if (convertView == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only a new row is inflated and has its views looked up; the same null test as above
        // decides this, so both branches agree.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_lojas, parent, false);

            holder.empresa = (TextView) convertView.findViewById(R.id.txtEmpresa);
            holder.area = (TextView) convertView.findViewById(R.id.txtService);
            holder.endereco = (TextView) convertView.findViewById(R.id.txtEndereco);
            holder.telefone = (TextView) convertView.findViewById(R.id.txtTelefone);
            holder.site = (TextView) convertView.findViewById(R.id.txtSite);
            holder.imageDrop = (ImageView) convertView.findViewById(R.id.imageDrop);
            holder.expand = (LinearLayout) convertView.findViewById(R.id.expand);
            holder.card = (CardView) convertView.findViewById(R.id.view);
            holder.profile_image = (RoundedImageView) convertView.findViewById(R.id.profile_image);

            convertView.setTag(holder);
        }

        Picasso.with(mContext).load(loja.getPathLogo())
                .fit().centerCrop()
                .placeholder(R.drawable.ic_account_circle_yellow)
                .into(holder.profile_image);

        holder.empresa.setText(loja.getNomeFantasia());
        holder.endereco.setText(loja.getEndereco());
        holder.telefone.setText(loja.getFone());
        // The site field shows the store's e-mail address.
        holder.site.setText(loja.getEmail());
        // A recycled row starts collapsed, so no other store's expanded details carry over.
        holder.expand.setVisibility(View.GONE);
        holder.imageDrop.setImageResource(R.drawable.ic_arrow_down);

        // The listener captures this binding's holder, so the toggle acts on the row it was set
        // on; it is replaced each time the row is rebound.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice comes from the details' current visibility: if visible, they collapse
                // and the down arrow shows; in any other state they expand and the up arrow shows.
                if (holder.expand.getVisibility() == View.VISIBLE){
                    holder.expand.setVisibility(View.GONE);
                    holder.imageDrop.setImageResource(R.drawable.ic_arrow_down);
                    mActive = false;
                } else {
                    holder.expand.setVisibility(View.VISIBLE);
                    holder.imageDrop.setImageResource(R.drawable.ic_arrow_up);
                    mActive = true;
                }

            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views; it is stored as the row tag and read back when the row is
     * recycled.
     */
    class ViewHolder {
        public TextView empresa;
        public TextView area;
        public TextView endereco;
        public TextView telefone;
        public TextView site;
        public ImageView imageDrop;
        public LinearLayout expand;
        public CardView card;
        public RoundedImageView profile_image;
    }
}
