/*
 * Carries one loan record plus a selection flag and moves it between Android components as a
 * Parcel. Values are read back by position, so writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. CREATOR is what the framework calls to rebuild single
 * instances and arrays.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanBean implements Parcelable {
    /**
     * Required static field for Parcelable; single objects are rebuilt through the protected
     * Parcel constructor.
     */
    public static final Creator<LoanBean> CREATOR = new Creator<LoanBean>() {
        @Override
        public LoanBean createFromParcel(Parcel in) {
            return new LoanBean(in);
        }

        @Override
        public LoanBean[] newArray(int size) {
            return new LoanBean[size];
        }
    };
    /*
     * isChecked	bool	用来标识是否被选中
     * order_id 订单id
     * ximu_apply_no 喜木申请单号
     * ximu_loan_no 喜木借据编号
     * apply_date 申请日期
     * loan_date 放款日期
     * due_date 应还款日期
     * apply_amount 申请金额
     * status_name 状态名称
     * status 状态
     * ttl_acr_amount 待还款金额
     * rpmnt_status 还款状态 1 一部分还清，2一部分未还清*/
    public boolean isChecked;
    public String order_id;
    public String ximu_apply_no;
    public String ximu_loan_no;
    public String apply_date;
    public String loan_date;
    public String due_date;
    public String apply_amount;
    public String status_name;
    public String status;
    public String ttl_acr_amount;
    public String rpmnt_status;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * only one side shifts every later value.
     */
    protected LoanBean(Parcel in) {
        // The boolean travels as a byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as checked.
        isChecked = in.readByte() != 0;
        order_id = in.readString();
        ximu_apply_no = in.readString();
        ximu_loan_no = in.readString();
        apply_date = in.readString();
        loan_date = in.readString();
        due_date = in.readString();
        apply_amount = in.readString();
        status_name = in.readString();
        status = in.readString();
        ttl_acr_amount = in.readString();
        rpmnt_status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(order_id);
        dest.writeString(ximu_apply_no);
        dest.writeString(ximu_loan_no);
        dest.writeString(apply_date);
        dest.writeString(loan_date);
        dest.writeString(due_date);
        dest.writeString(apply_amount);
        dest.writeString(status_name);
        dest.writeString(status);
        dest.writeString(ttl_acr_amount);
        dest.writeString(rpmnt_status);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
