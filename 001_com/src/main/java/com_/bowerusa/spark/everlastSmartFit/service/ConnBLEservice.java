package com_.bowerusa.spark.everlastSmartFit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com_.bowerusa.spark.everlastSmartFit.BLEAplication;
import com_.bowerusa.spark.everlastSmartFit.ConstantsHelper;
import com_.bowerusa.spark.everlastSmartFit.entity.SkipData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class ConnBLEservice extends Service {
	private final static String TAG = ConnBLEservice.class.getSimpleName();

	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * This field is static, so every instance of the service shares one connection state.
	 */
	public static int mConnectionState = ConnBLEservice.STATE_DISCONNECTED;
	public final static String ACTION_GATT_CONNECTED = "tim.spark.com.btdemo.conn.connected.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "tim.spark.com.btdemo.conn.connected.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "tim.spark.com.btdemo.conn.connected.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_GATT_AVAILABLE = "tim.spark.com.btdemo.conn.connected.ACTION_GATT_AVAILABLE";
	public static final String BATTERY_EXTRA_DATA = "tim.spark.com.btdemo.conn.connected.BATTERY_EXTRA_DATA";
	public static final String SEND_FOR_ACTION = "tim.spark.com.jump.service.ConnBLEservice.SEND_FOR_ACTION";
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothDevice device = null;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;

	public static String BATTERY_MEASUREMENT = "00002a19-0000-1000-8000-00805f9b34fb";
	public static final UUID UUID_BATTERY_MEASUREMENT = UUID.fromString(BATTERY_MEASUREMENT);
	public static final UUID SRS_Characteristic_READ = UUID
			.fromString("00005303-0000-0041-4c50-574953450000");
	public static final UUID SRS_Characteristic_WRITE = UUID
			.fromString("00005302-0000-0041-4c50-574953450000");
	public static final UUID BT014_SERVICE = UUID
			.fromString("00005301-0000-0041-4c50-574953450000");
	public Calendar ca;

	public void send() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ca = Calendar.getInstance();
				// Date frame 0x31 carries second, minute, hour, day, month and two-digit year in
				// that order, followed by request frame 0x34, 0, 0. The 500 ms waits space the
				// writes apart.
				int year = ca.get(Calendar.YEAR) % 100;
				int month = ca.get(Calendar.MONTH) + 1;
				int day = ca.get(Calendar.DAY_OF_MONTH);
				int minute = ca.get(Calendar.MINUTE);
				int hour = ca.get(Calendar.HOUR_OF_DAY);
				int second = ca.get(Calendar.SECOND);
				ArrayList<Integer> listSend = new ArrayList<Integer>();
				listSend.add(ConstantsHelper.SR_RESET_TIME);
				listSend.add(second);
				listSend.add(minute);
				listSend.add(hour);
				listSend.add(day);
				listSend.add(month);
				listSend.add(year);
				sleep(500);
				sendData(listSend);
				sleep(500);
				sendData(getList());
			}
		}).start();

	}
	public void sendTarget(final int type, final int target){
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendData(getTargetList(type,target));
			}
		}).start();
	}
	public void clear() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Integer> listSend = new ArrayList<Integer>();
				listSend.add(ConstantsHelper.SR_CLEAR_MEMORY);
				sendData(listSend);
			}
		}).start();
	}



	public ArrayList<Integer> getTargetList(int type,int target) {
		String targetString = Integer.toBinaryString(target);
		int length = targetString.length();
		for (int i = 32 - length; i > 0; i--) {
			targetString = "0" + targetString;
		}
		// The value is padded to 32 bits and sent low byte first. For example, target 1000 (0x3E8)
		// goes out as 0xE8, 0x03, 0x00, 0x00. A negative target already yields 32 characters, so
		// the padding loop never runs.
		String s4 = targetString.substring(0, 8);
		String s3 = targetString.substring(8, 16);
		String s2 = targetString.substring(16, 24);
		String s1 = targetString.substring(24, 32);

		Log.i("Target Value", targetString);
		Log.i("s1 Value", Integer.parseInt(s1, 2) + "");
		Log.i("s2 Value", s2);
		Log.i("s3 Value", s3);
		Log.i("s4 Value", s4);

		ArrayList<Integer> listSend = new ArrayList<Integer>();
		listSend.add(ConstantsHelper.SR_SET_TARGET);
		listSend.add(type);
		listSend.add(Integer.parseInt(s1, 2));
		listSend.add(Integer.parseInt(s2, 2));
		listSend.add(Integer.parseInt(s3, 2));
		listSend.add(Integer.parseInt(s4, 2));


		return listSend;
	}

	/**
	 * Writes listSend to the WRITE characteristic as raw bytes. Because of the retry sleeps, it
	 * can block the calling thread.
	 */
	public void sendData(ArrayList<Integer> listSend) {
		// @mark - Send Data to Device
		if (mBluetoothGatt == null) {
			// All sendData callers depend on this null check. The frame is dropped when no
			// connection exists.
			Log.e(TAG, "mBluetoothGatt is null");
		} else {
			BluetoothGattService mBT005Service = mBluetoothGatt
					.getService(BT014_SERVICE);
			if (mBT005Service == null) {
				Log.e(TAG, "BT005A_SERVICE is null");
			} else {
				BluetoothGattCharacteristic msrscharac = mBT005Service
						.getCharacteristic(SRS_Characteristic_WRITE);
				if (msrscharac == null) {
					Log.e(TAG, "SRS_Characteristic_WRITE is null");
				} else {
					int count = listSend.size();
					byte[] sendData = new byte[count];
					for (int i = 0; i < count; i++) {
						// Only the low 8 bits of each value survive the cast. For example, 300
						// becomes 0x2C.
						sendData[i] = (byte) listSend.get(i).intValue();
					}
					msrscharac.setValue(sendData);
					boolean mark = mBluetoothGatt.writeCharacteristic(msrscharac);
					Log.i("打印",mark+"");
					int reSend = 0;
					// Makes at most three write attempts in total, 100 ms apart. If all three
					// fail, the frame is dropped without notice.
					while (!mark) {
						reSend++;
						if (reSend == 3) {
							break;
						}
						sleep(100);
						mark = mBluetoothGatt.writeCharacteristic(msrscharac);
					}

				}
			}
		}
	}

	public ArrayList<Integer> getList() {
		ArrayList<Integer> listSend = new ArrayList<Integer>();
		listSend.add(ConstantsHelper.SR_DATA_REQUEST);
		listSend.add(0);
		listSend.add(0);
		return listSend;
	}

	public void sendFor() {
		if(BLEAplication.bleConnection) {
			// The record count comes from element 1 of the 0x81 frame. The list needs at least two
			// elements. Only index 1 affects the loop.
			ArrayList<Integer> listFor = intentFor.getIntegerArrayListExtra("data");
			isFor = true;
			length = listFor.get(1);
			for (int i = 1; i < listFor.size() && BLEAplication.bleConnection; i++) {
				int value = listFor.get(i);
				if (i == 1) {
					// Requests records 0 through value-1, one frame per record, with a 100 ms
					// pause on each side. Sending stops as soon as bleConnection turns false.
					for (int j = 0; j < value; j++) {
						if(!BLEAplication.bleConnection){return;}
						ArrayList<Integer> list = new ArrayList<Integer>();
						list.add(ConstantsHelper.SR_DATA_REQUEST);
						list.add(1);
						list.add(j);
						if (mBluetoothGatt != null) {
							sleep(100);
							sendData(list);
							sleep(100);
						}
						list.clear();
					}
				}
			}
		}

	}
	public void sendToday(Intent intent){
		if(BLEAplication.bleConnection){
		ArrayList<Integer> listFor = intent.getIntegerArrayListExtra("data");
		for (int i = 1; i < listFor.size() && BLEAplication.bleConnection; i++) {
			int value = listFor.get(i);
			if (i == 1) {
					if(!BLEAplication.bleConnection){return;}
					ArrayList<Integer> list = new ArrayList<Integer>();
					list.add(ConstantsHelper.SR_DATA_REQUEST);
					list.add(1);
					// Requests only the last record, value-1.
					list.add(value-1);
					if (mBluetoothGatt != null) {
						sendData(list);
					}
					list.clear();
				}

			}
		}
		}



	/**
	 * Sends the user's weight, clamped to 30..136.
	 * */

	public void sendProfile(int weight) {
		// Clamps the weight to the range 30..136. For example, 150 is sent as 136 and 12 is sent
		// as 30.
		if(weight<30){
			weight=30;
		}
		if(weight>136){
			weight=136;
		}
		ArrayList<Integer> listSend = new ArrayList<Integer>();
		listSend.add(0x32);
		listSend.add(weight);
		listSend.add(10);
		sendData(listSend);
	}

	public int intToHex(int n) {
		// Reads the decimal digits of n as hex digits. For example, 123 becomes 0x123, which is
		// 291. Meaningful only for 0..999.
		return n / 100 * 16 * 16 + n % 100 / 10 * 16 + n % 100 % 10;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			Log.e(TAG, "mBluetoothGatt IS null!!!");
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if (characteristic == null) {
			Log.e(TAG, "characteristic is null      !!!!!!!!!!!");
		} else {

			// The local notification flag alone does not make the peripheral send notifications.
			// The CCCD write below turns them on, and it is done only for the READ characteristic.
			mBluetoothGatt.setCharacteristicNotification(characteristic,
					enabled);

			if (SRS_Characteristic_READ.equals(characteristic.getUuid())) {

				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(UUID
								.fromString(CLIENT_CHARACTERISTIC_CONFIG));
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				boolean isEnableNotification = mBluetoothGatt
						.writeDescriptor(descriptor);
				Log.i("执行",isEnableNotification+"");

			}

		}

	}

	private BluetoothGattCharacteristic getGattServices(
			List<BluetoothGattService> gattServices) {
		if (gattServices == null) {
			Log.e(TAG, "gattServices IS null ");
			return null;
		}

		BluetoothGattCharacteristic mNotifyCharacteristic = null;
		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				// When several services expose this UUID, the last match wins.
				if (gattCharacteristic.getUuid().equals(SRS_Characteristic_READ)) {
					mNotifyCharacteristic = gattCharacteristic;
					Log.i(TAG,
							"add:---"
									+ mNotifyCharacteristic.getUuid().toString());
				}
			}
		}
		return mNotifyCharacteristic;

	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
											int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			String intentAction;

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = ACTION_GATT_CONNECTED;
				Log.i(TAG, "---Connected to GATT server.");
				// Discovery starts on connect. bleConnection stays false until discovery finds the
				// notify characteristic.
				Log.i(TAG, "---Attempting to start service discovery:"
						+ mBluetoothGatt.discoverServices());
				broadcastUpdate(intentAction);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = ACTION_GATT_DISCONNECTED;
				Log.i(TAG, "----disconnected from GATT server.");
				// Clears the flag that the sendFor and sendToday loops check, which stops any
				// transfer in progress.
				BLEAplication.bleConnection=false;
				mConnectionState = STATE_DISCONNECTED;
				broadcastUpdate(intentAction);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);

			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "onServicesDiscovered.");
				// 2: 修改mConnectionState 状态为连接已建立。
				mConnectionState = STATE_CONNECTED;
				BluetoothGattCharacteristic characteristic = getGattServices(getSupportedGattServices());
				if (characteristic == null) {
					Log.e(TAG, "characteristic is null      !!!!!!!!!!!");
					// A device without the notify characteristic is dropped, so it never reaches
					// the connected flag.
					disconnect();
					return;
				}

				setCharacteristicNotification(characteristic, true);

				BLEAplication.bleConnection=true;
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				BLEAplication.bleConnection=false;
				Log.w(TAG, "onServicesDiscovered received:" + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			broadcastUpdate(ACTION_GATT_AVAILABLE, characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.i("写数据返回",status+"");
		}
	};

	public SkipData skipData;

	public class LocalBinder extends Binder {
		public ConnBLEservice getService() {
			return ConnBLEservice.this;
		}
	}
	public final Object obj_key = new Object();
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
		}
	};

	private void broadcastUpdate(final String action,
								 final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		// Handles a one-byte battery value. For example, byte 0x5A is formatted as "5A " and
		// parsed as 90.
		if (UUID_BATTERY_MEASUREMENT.equals(characteristic.getUuid())) {
			// Formats the value as hex before parsing it.
			final byte[] data = characteristic.getValue();
			final StringBuilder stringBuilder = new StringBuilder(
					data.length);
			for (byte byteChar : data)
				stringBuilder.append(String
						.format("%02X ", byteChar));
			int battery_value = Integer.parseInt(stringBuilder.toString()
					.trim(), 16);
			Log.e(TAG, "Battery data is:" + battery_value);
			intent.putExtra(BATTERY_EXTRA_DATA, battery_value);
		} else {
			final ArrayList<Integer> listData = new ArrayList<Integer>();
			final byte[] data = characteristic.getValue();
			Log.i("返回的数据",data.length+"");
			for (int i = 0; i < data.length; i++) {
				// Each byte is read unsigned, so list values range from 0 to 255.
				listData.add(characteristic.getIntValue(
						BluetoothGattCharacteristic.FORMAT_UINT8, i));
			}
			// toHexString has no leading zero, so header 0x81 compares equal to "81".
			String header = Integer.toHexString(listData.get(0));
			Log.i("返回的数据", header);
			Log.e("返回的数据","listData:"+listData);
			intent.putExtra("data", listData);
			if(header.equals("81")){
				// sendFor sleeps between frames, so it runs on its own thread rather than the
				// callback thread. intentFor must be set before sendFor reads it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						intentFor=intent;
						sendFor();
					}
				}).start();

			}else if(header.equals("82")){
				// Multi-byte fields arrive low byte first, so the higher index goes first in the
				// hex string. For example, byte 5 = 0x2C and byte 6 = 0x01 give "012c", which is
				// 300 minutes. The frame needs at least 15 bytes (indexes 0..14).
				String minute = toHexString(listData.get(6)) + toHexString(listData.get(5));
				int minutesInt = Integer.parseInt(minute, 16);
				String skipCount = toHexString(listData.get(10)) + toHexString(listData.get(9)) + toHexString(listData.get(8)) + toHexString(listData.get(7));
				int skipCountInt = Integer.parseInt(skipCount, 16);
				String calorie = toHexString(listData.get(12)) + toHexString(listData.get(11));
				int calorieInt = Integer.parseInt(calorie, 16);
				String speed = toHexString(listData.get(14)) + toHexString(listData.get(13));
				int speedInt = Integer.parseInt(speed, 16);
				int index = listData.get(1);
				int startDay = listData.get(2);
				int startMonth = listData.get(3);
				int startYear = listData.get(4);
				skipData = new SkipData();
				skipData.setIndex(index+"");
				skipData.setStart_day(startDay+"");
				skipData.setStart_month(startMonth+"");
				skipData.setStart_year(startYear+"");
				skipData.setMinutes(minutesInt);
				skipData.setSkips(skipCountInt);
				skipData.setCalories(calorieInt);
				skipData.setSpeed(speedInt);
				ca = Calendar.getInstance();
				int year = ca.get(Calendar.YEAR) % 100;
				int month = ca.get(Calendar.MONTH) + 1;
				int day = ca.get(Calendar.DAY_OF_MONTH);
				ArrayList<Integer> skipRopedata = new ArrayList<Integer>();
				// The "back" extra holds the first five raw bytes, then the decoded minutes,
				// skips, calories and speed.
				for(int i=0;i<5;i++){
					skipRopedata.add(listData.get(i));
				}
				skipRopedata.add(minutesInt);
				skipRopedata.add(skipCountInt);
				skipRopedata.add(calorieInt);
				skipRopedata.add(speedInt);
				intent.putExtra("back", skipRopedata);
				// The record is confirmed back to the device only when its start date matches
				// today's date. The 1 s sleep blocks the GATT callback thread until the reply is
				// sent.
				if(year==startYear && month==startMonth && day==startDay){
					Log.i("sendBroadcast====", "sendBroadcast");
					intent.putExtra("skipData", skipData);
					sendBroadcast(intent);
					ArrayList<Integer> list = new ArrayList<Integer>();
					list.add(ConstantsHelper.SR_DATA_REQUEST);
					list.add(1);
					list.add(index);
					sleep(1000);
					sendData(list);
					// Both branches broadcast and return here, so the broadcast at the end of the
					// method never sends this frame a second time.
					return;
	            }else{
	            	Log.e("skipRopedata","skipRopedata:"+skipRopedata);
					sendBroadcast(intent);
					return;
	            }

			}else if(header.equals("84")){
			}else if(header.equals("85")){
				Log.i("header======", header);
			}
		}
		sendBroadcast(intent);
	}

	private void insertThisData(ArrayList<Integer> srBackData) {
	}


	/**
	 * Returns the byte at index i as a binary string.
	 */
	public String getsx(ArrayList<Integer> listData, int i) {
		String s = Integer.toString(listData.get(i), 2);
		// Left-pads to 8 binary digits. For example, 5 becomes "00000101". Values above 255 stay
		// longer.
		if (s.length() < 8) {
			int length = s.length();
			for (int i1 = 8 - length; i1 > 0; i1--) {
				s = "0" + s;
			}
		}
		return s;
	}
	/**
	 * Pads to two digits so that joined bytes keep their place. Without it, 0x01 and 0x05 would
	 * join as "15" rather than "0105".
	 */
	public String toHexString(int i){
		String hex = Integer.toHexString(i);
		if(hex.length()==1){
			hex="0"+hex;
		}
		return hex;
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter;");
			return false;
		}

		return true;
	}

	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized.");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt != null) {
			try {
				mBluetoothGatt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After close, sendData and the notification setup see a null GATT and only log.
			mBluetoothGatt = null;
			mConnectionState = STATE_DISCONNECTED;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new LocalBinder();
	}

	private IntentFilter getFilter() {
		IntentFilter intentFilter = new IntentFilter();
		return intentFilter;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	boolean isFor;
	int fragmentIndex;
	public int forCishu;
	Intent intentFor;
	int sleepLength;
	public int length;

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// A call for the same address reuses the existing GATT object instead of opening a second
		// one.
		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}
		device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		// autoConnect is false, so this makes a single direct connection attempt.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;
		return true;
	}
	public void sleep(int time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean getMemory = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	ArrayList<Integer> listSleep = new ArrayList<Integer>();
}
