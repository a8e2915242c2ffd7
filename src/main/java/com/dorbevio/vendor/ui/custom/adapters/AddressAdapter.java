/*
 * Renders each AddressModel as a numbered title above a one-line address built from whichever of
 * its parts are non-empty. A tap on the title text or on the address text calls
 * selectedAddressToProcess with that entry and its bound position. The list is the caller's own
 * and is read directly for binding and counting. The address text is built in a field that is
 * reset at the start of every bind.
 */
package com.dorbevio.vendor.ui.custom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbevio.vendor.R;
import com.dorbevio.vendor.model.newapis.AddressModel;

import java.util.List;

/**
 *  Adapter for showing address details
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder>{


    /**
     * Callbacks for acting on an address row; each receives the AddressModel and its position.
     */
    public interface EditOrDeleteAddressAdapterInterface{
        public  void editAddress(AddressModel editAddress, int editPosition);
        public void deleteAddress(AddressModel deleteAddress, int deletePosition);
        public void selectedAddressToProcess(AddressModel selectedProcessAddress, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView address_title_tv, address_tv;

        public MyViewHolder(View view) {
            super(view);
            address_title_tv = view.findViewById(R.id.address_title_tv);
            address_tv = view.findViewById(R.id.address_tv);
        }
    }

    private Context mContext;
    private List<AddressModel> addressList;
    private EditOrDeleteAddressAdapterInterface mEditOrDeleteAddressAdapterInterface;
    /**
     * Separators: a comma goes between address parts and a hyphen before the pin code.
     */
    private String addComma = ", ", addHyphen = " - ", nextLine = "\n";
    /**
     * Working buffer for the address text, shared by all rows and reset on each bind.
     */
    private String address = "";
    /**
     * Holds -1 until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public AddressAdapter(Context mContext, List<AddressModel> addressList,
                          EditOrDeleteAddressAdapterInterface editOrDeleteAddressInterface) {
        this.mEditOrDeleteAddressAdapterInterface = editOrDeleteAddressInterface;
        this.addressList = addressList;
        this.mContext = mContext;

    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    @Override
    public AddressAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_row, parent, false);

        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final AddressModel addressModel = addressList.get(position);
        // UI population

        String title = mContext.getResources().getString(R.string.address_hint)+" "+getCountAsString(position);
        // The title is the address_hint string, a space, and a two-digit 1-based count, so
        // position 0 gives "... 01".
        holder.address_title_tv.setText(title);
        // The call is made on ACTION_DOWN, as the finger lands rather than on release, and
        // returning true consumes the whole gesture on the title.
        holder.address_title_tv.setOnTouchListener(new View.OnTouchListener()  {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    mEditOrDeleteAddressAdapterInterface.selectedAddressToProcess(addressModel, position);
                }

                return true;
            }
        });

        // Without this reset, the text of the previously bound row would prefix this one.
        address = "";
        if(addressModel.getLineOne()!=null&&addressModel.getLineOne().length()>0)
        {
            address = addressModel.getLineOne();
        }
        if(addressModel.getLineTwo()!=null&&addressModel.getLineTwo().length()>0)
        {
            // A comma is added only when some part already precedes, so a missing first line
            // leaves no leading comma.
            address =address+(address.length()>0?addComma:"")+addressModel.getLineTwo();
        }
        if(addressModel.getCity()!=null&&addressModel.getCity().length()>0)
        {
            address =address+(address.length()>0?addComma:"")+addressModel.getCity();
        }
        if(addressModel.getState()!=null&&addressModel.getState().length()>0)
        {
            address =address+(address.length()>0?addComma:"")+addressModel.getState();
        }
        if(addressModel.getCountry()!=null&&addressModel.getCountry().length()>0)
        {
            address =address+(address.length()>0?addComma:"")+addressModel.getCountry();
        }

        // The pin code is appended after " - " even when nothing precedes it. Line one "A", city
        // "B" and pin "C" give "A, B - C".
        if(addressModel.getPinCode()!=null&&addressModel.getPinCode().length()>0)
        {
            address = address+addHyphen+addressModel.getPinCode();
        }

        holder.address_tv.setText(address);

        // A plain click on the address text does the same selection as the title touch.
        holder.address_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mEditOrDeleteAddressAdapterInterface.selectedAddressToProcess(addressModel, position);

            }
        });
    }

    /**
     * Turns a 0-based position into a 1-based count padded to two digits: 0 gives "01", 8 gives
     * "09", 9 gives "10".
     */
    private String getCountAsString(int countNumber)
    {
        if(countNumber<9)
        {
            return "0"+String.valueOf(countNumber+1);
        }
        return String.valueOf(countNumber+1);
    }

    @Override
    public int getItemCount() {

        return addressList.size();
    }
}
