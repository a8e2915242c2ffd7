/*
 * Carries two lists of Android Address objects between components by flattening them into a Parcel
 * and rebuilding them on the other side; the constructors set the fields, and the getters only
 * read them afterwards.
 */
package com.dorbevio.vendor.ui.util;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProductServiceLocators implements Parcelable {

	 private List<Address> addresses;
	 private List<Address> currentLocationAddress;

	public ProductServiceLocators(List<Address> addresses, List<Address> currentLocationAddress) {
		this.addresses = addresses;
		this.currentLocationAddress = currentLocationAddress;
	}

	public List<Address> getCurrentLocationAddress() {
		return currentLocationAddress;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	/**
	 * Reads the lists in the same order that writeToParcel writes them, addresses first; swapping
	 * either side would put each list into the other's field.
	 */
	protected ProductServiceLocators(Parcel in) {
		addresses = in.createTypedArrayList(Address.CREATOR);
		currentLocationAddress = in.createTypedArrayList(Address.CREATOR);
	}

	public static final Creator<ProductServiceLocators> CREATOR = new Creator<ProductServiceLocators>() {
		@Override
		public ProductServiceLocators createFromParcel(Parcel in) {
			return new ProductServiceLocators(in);
		}

		@Override
		public ProductServiceLocators[] newArray(int size) {
			return new ProductServiceLocators[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns zero because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(addresses);
		dest.writeTypedList(currentLocationAddress);
	}
}
