/*
 * Binds a list of service-history records to card rows, each showing the helper's name, service
 * category, city and a photo loaded by Picasso. getView inflates a row once, caches its child
 * views in a ViewHolder stored as the row's tag, and rewires the row's listeners to the current
 * record on every binding. Rating and deleting are not handled here. A tap on the star opens a
 * rating dialog, and its confirm button, like the delete text, only forwards the record to the
 * OnActionListener set through setOnActionListener.
 */
package br.com.cyroto.helper.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.cyroto.helper.R;
import br.com.cyroto.helper.model.Historico;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HistoricoAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private List<Historico> cards = new ArrayList<>();
    /**
     * Null until setOnActionListener is called; while it is null, rating and delete taps do
     * nothing beyond closing the dialog.
     */
    OnActionListener onActionListener;

    public HistoricoAdapter(Context context, List<Historico> cards) {
        this.mContext = context;
        this.cards = cards;
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Historico getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it identifies a row only while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Historico card = cards.get(position);

        final ViewHolder holder;
        // Inflation and the findViewById lookups run only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.card_historico, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.nome);
            holder.profissao = (TextView) convertView.findViewById(R.id.profissao);
            holder.date = (TextView) convertView.findViewById(R.id.data);
            holder.imageProfile = (RoundedImageView) convertView.findViewById(R.id.profile_image);
            holder.deletar = (TextView) convertView.findViewById(R.id.txtDeletar);
            holder.star = (TextView) convertView.findViewById(R.id.txtStar);
            holder.starImg = (ImageView) convertView.findViewById(R.id.imageView9);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(card.getHelperName());
        holder.profissao.setText(card.getCategoriaServico());
        holder.date.setText(card.getCidade());

        Picasso.with(mContext).load(card.getHelperPath())
                .fit().centerCrop()
                .placeholder(R.drawable.ic_account_circle_yellow)
                .into(holder.imageProfile);

        // The star and its icon are hidden for available records and shown otherwise. Both
        // branches set visibility because a recycled row may still carry the previous record's
        // state.
        if (card.getIs_available()){
            holder.star.setVisibility(View.INVISIBLE);
            holder.starImg.setVisibility(View.INVISIBLE);
        } else {
            holder.star.setVisibility(View.VISIBLE);
            holder.starImg.setVisibility(View.VISIBLE);
        }

        // Listeners are set on every binding so a recycled row's taps refer to this position's
        // card, not the one it showed before.
        holder.star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. Rating or Cancel dismisses it.
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_avaliar);
                TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancelar);
                TextView txtAvaliar = (TextView) dialog.findViewById(R.id.txtAvalir);
                final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
                TextView textView10 = (TextView) dialog.findViewById(R.id.textView10);
                TextView textView11 = (TextView) dialog.findViewById(R.id.textView11);

                txtAvaliar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onActionListener != null) {
                            // getRating returns a float and the cast truncates it, so a 3.5 rating
                            // is reported as 3.
                            onActionListener.onAvaliar(card, (int) ratingBar.getRating());
                        }
                        // Dismiss runs even with no listener, so confirming always closes the
                        // dialog.
                        dialog.dismiss();
                    }
                });

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        holder.deletar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onActionListener != null) {
                    // The adapter does not remove the card from its list; only the listener is
                    // told, and the row stays until the list changes and the adapter is notified.
                    onActionListener.onDelete(card);
                }

            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so getView skips repeated findViewById calls when the row is
     * reused.
     */
    class ViewHolder {
        public TextView name;
        public TextView profissao;
        public TextView date;
        public TextView deletar;
        public RoundedImageView imageProfile;
        public TextView star;
        private ImageView starImg;
    }

    public interface OnActionListener {
        /**
         * stars carries the truncated whole-number rating from the dialog.
         */
        void onAvaliar(Historico historico, Integer stars);

        void onDelete(Historico historico);
    }
}
