/*
 * Lists ReponseVehicleType items, each with a check box, and tracks which are ticked. The ticked
 * list starts as the selection Utility.getSelectedMode loads under Constants.keySelectedMode. It
 * grows and shrinks as boxes change, and is read back through getSelectedVehicleType. Items are
 * matched by getId rather than object identity, so loaded entries still tick their rows.
 */
package siddharth.com.schooldriverapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ReponseVehicleType> dataItem;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, tv_sub_name;
        public CheckBox cb_select;

        View convertView;

        public MyViewHolder(View view) {

            super(view);
            convertView = view;
            name = (TextView) view.findViewById(R.id.tv_name);
            tv_sub_name = (TextView) view.findViewById(R.id.tv_sub_name);
            cb_select = (CheckBox) view.findViewById(R.id.cb_select);

        }
    }


    /**
     * The live selection that the check boxes edit; the constructor replaces this empty list with
     * the stored one.
     */
    private ArrayList<ReponseVehicleType> selectedVehicleType = new ArrayList<>();
    private ArrayList<ReponseVehicleType> selectedModeData = new ArrayList<>();

    public VehicleTypeAdapter(Context context, ArrayList<ReponseVehicleType> dataItem) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.dataItem = dataItem;

        selectedModeData = Utility.getSelectedMode(context, Constants.keySelectedMode);
        selectedVehicleType = Utility.getSelectedMode(context, Constants.keySelectedMode);

    }

    /**
     * Returns the field itself, so the caller sees later ticks too.
     */
    public ArrayList<ReponseVehicleType> getSelectedVehicleType() {
        return selectedVehicleType;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ReponseVehicleType c = dataItem.get(position);

        holder.name.setText(c.getType());
        holder.tv_sub_name.setText(c.getMode_name());

        // A recycled view may still carry the previous item's listener and checked state
        holder.cb_select.setOnCheckedChangeListener(null);
        holder.cb_select.setChecked(false);
        // A row is ticked when any selected entry has an equal id, even if that entry is a
        // different object.
        for (int i = 0; i < selectedVehicleType.size(); i++) {
            if (c.getId().equals(selectedVehicleType.get(i).getId())) {
                holder.cb_select.setChecked(true);
            }
        }

        // The listener is set only after the setChecked calls above, so binding itself never adds
        // or removes entries.
        holder.cb_select.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecking removes the first entry with this id. The break ends the loop right
                // after the removal, so the for-each iterator never runs on a list changed under
                // it.
                if (!isChecked) {

                    for (ReponseVehicleType data : selectedVehicleType) {
                        if (data.getId().equals(c.getId())) {
                            selectedVehicleType.remove(data);
                            break;
                        }
                    }
                } else {
                    // Checking appends this row's own item object.
                    selectedVehicleType.add(c);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataItem.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_type,
                        parent, false);
        return new MyViewHolder(v);
    }
}
