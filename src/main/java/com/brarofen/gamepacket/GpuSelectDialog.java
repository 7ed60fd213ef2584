/*
 * Shows a confirm/cancel dialog that lists extension packs as a single-choice radio list and
 * reports the chosen pack to a listener the caller supplies. The constructor wraps the packs in an
 * adapter. create() inflates the list layout, attaches that adapter and builds the dialog. The
 * selection lives only in the adapter's index: row clicks change it, each redrawn row reads it,
 * and the confirm button passes the matching pack on.
 */
package com.brarofen.gamepacket;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarofen.api.proto.ExtensionPack;

import java.util.List;

public class GpuSelectDialog {

  private Dialog dialog;
  private Context context;
  private PackagesAdapter adapter;
  private OnSelectedListener listener;

  public GpuSelectDialog(Context context, List<ExtensionPack> packages,
      OnSelectedListener listener) {
    this.context = context;
    this.listener = listener;
    adapter = new PackagesAdapter(packages);
  }

  public Dialog create() {
    View v = LayoutInflater.from(context).inflate(R.layout.game_packet_gpu_select_view, null);
    final ListView listView = (ListView) v.findViewById(R.id.extension_listview);
    listView.setAdapter(adapter);
    GamePacketAlertDialog.Builder builder = new GamePacketAlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.download_gamepacket_title));
    builder.setView(v);
    builder.setPositiveButton(context.getString(R.string.confirm),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The index starts at 0, so confirming without a tap reports the first pack. With a
            // null or empty list, getSelectItem returns null and the listener receives null.
            listener.onSelected(adapter.getSelectItem());
            dialog.dismiss();
          }
        });
    builder.setNegativeButton(context.getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    dialog = builder.create();
    return dialog;
  }

  public static interface OnSelectedListener {
    public void onSelected(ExtensionPack selected);
  }

  public class PackagesAdapter extends BaseAdapter {
    private final List<ExtensionPack> packInfos;
    private int selected = 0;

    public PackagesAdapter(List<ExtensionPack> packInfos) {
      this.packInfos = packInfos;
    }

    public ExtensionPack getSelectItem(){
      return getItem(selected);
    }

    @Override
    public int getCount() {
      return packInfos == null ? 0 : packInfos.size();
    }

    @Override
    public ExtensionPack getItem(int i) {
      // An index out of range, or a null list, yields null instead of throwing, which lets
      // getSelectItem run on an empty list.
      return (packInfos != null && i >= 0 && i < packInfos.size()) ? packInfos.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
      View view;
      if (convertView != null) {
        view = convertView;
      } else {
        view = LayoutInflater.from(context).inflate(R.layout.game_packet_gpu_select_item_view, null);
      }
      RadioButton radioButton = (RadioButton) view.findViewById(R.id.extension_radioButton);
      TextView textView = (TextView) view.findViewById(R.id.extension_textview);

      // The description holds the title on its first line and the detail on its second.
      String description = packInfos.get(i).description;
      // A description without a newline is shown whole as the title with an empty detail.
      if (!TextUtils.isEmpty(description) && description.contains("\n")) {
        // The limit -1 keeps trailing empty strings, so "Title\n" splits into {"Title", ""} and
        // infos[1] exists as an empty detail.
        String[] infos = description.split("\n", -1);
        radioButton.setText(infos[0]);
        textView.setText(infos[1]);
      } else {
        radioButton.setText(description);
        textView.setText("");
      }

      // The whole row handles taps, so the button must not toggle itself apart from the selected
      // index.
      radioButton.setClickable(false);
      radioButton.setChecked(i == selected);
      // The listener is set on every bind because a recycled convertView still holds one that
      // captured its earlier position.
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Each row recomputes its checked state from selected in getView, so the redraw leaves
          // exactly one button checked.
          selected = i;
          notifyDataSetChanged();
        }
      });
      return view;
    }
  }

}
