/*
 * Carries another user's profile strings, plus the screen the user was reached from, between
 * Android components as a Parcelable. writeToParcel writes the fields and the Parcel constructor
 * reads them back in the same fixed order, with the nested OtherProfileFrom placed between
 * hometown and job. Callers fill the strings through setters. The origin is fixed at construction
 * and read with getFrom.
 */
package com.fenrara.entityno;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrara.entity.From;

public class OtherProfileObj implements Parcelable {

	private String	user_id;
	private String	avatar;
	private String	username;
	private String	gender;
	private String	age;
	private String	height;
	private String	birthday;
	private String	city_code;
	private String	profession;
	private String	statement;
	private String	location;
	private String	hometown;
	private String	job;
	/**
	 * No setter assigns this field; the constructors set it, and getFrom dereferences it, so it
	 * must be non-null before getFrom is called.
	 */
	private OtherProfileFrom opfrom;
	
	/**
	 * Without an origin argument, getFrom reports From.Def.
	 */
	public OtherProfileObj(){
		opfrom = new OtherProfileFrom();
		opfrom.setValue(From.Def);
	}
	
	/**
	 * The given From is stored as is; passing null here leaves getFrom returning null.
	 */
	public OtherProfileObj(From from){
		opfrom = new OtherProfileFrom();
		opfrom.setValue(from);
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Must read in exactly the order writeToParcel writes; moving one line here without moving its
	 * partner shifts every later field.
	 */
	public OtherProfileObj(Parcel source){
		user_id = source.readString();
		avatar = source.readString();
		username = source.readString();
		gender = source.readString();
		age = source.readString();
		height = source.readString();
		birthday = source.readString();
		city_code = source.readString();
		profession = source.readString();
		statement = source.readString();
		location = source.readString();
		hometown = source.readString();
		// readParcelable looks up OtherProfileFrom by class name through the given loader and
		// rebuilds it with OtherProfileFrom.CREATOR.
		opfrom = source.readParcelable(getClass().getClassLoader());
		job = source.readString();
	}
	
	/**
	 * Strings are written in declaration order except job, which follows the nested origin.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(user_id);
		dest.writeString(avatar);
		dest.writeString(username);
		dest.writeString(gender);
		dest.writeString(age);
		dest.writeString(height);
		dest.writeString(birthday);
		dest.writeString(city_code);
		dest.writeString(profession);
		dest.writeString(statement);
		dest.writeString(location);
		dest.writeString(hometown);
		// Writes the wrapper's class name and then its single int code, passing flags through.
		dest.writeParcelable(opfrom, flags);
		dest.writeString(job);
	}
	
	public static final Parcelable.Creator<OtherProfileObj> CREATOR = new Creator<OtherProfileObj>(){

		@Override
		public OtherProfileObj createFromParcel(Parcel source) {
			return new OtherProfileObj(source);
		}

		@Override
		public OtherProfileObj[] newArray(int size) {
			return new OtherProfileObj[size];
		}
		
	};
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getCity_code() {
		return city_code;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public String getProfession() {
		return profession;
	}
	public void setProfession(String profession) {
		this.profession = profession;
	}
	public String getStatement() {
		return statement;
	}
	public void setStatement(String statement) {
		this.statement = statement;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getHometown() {
		return hometown;
	}
	public void setHometown(String hometown) {
		this.hometown = hometown;
	}
	/**
	 * Delegates to the wrapper, so the origin cannot be changed from outside the constructors.
	 */
	public From getFrom() {
		return opfrom.value();
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	
}
