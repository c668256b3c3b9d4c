/*
 * Defines the music service's remote calls as a Binder interface. asInterface gives a caller the
 * service object itself when it lives in the same process, and otherwise wraps the binder in
 * Proxy. Proxy writes the interface token and any int argument into a Parcel and sends a
 * transaction code. Stub.onTransact checks the token, calls the matching method, and writes a
 * no-exception marker followed by any int result, which Proxy reads back in that same order.
 */
package com.fenvirex.ui.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 音乐播放服务MusicServiceAIDL的Binder接口（手写的AIDL接口，形式同util/IDownloader）。
 * Stub由服务实现，Proxy供跨进程调用；描述符和交易码在两边必须一致。
 */
public interface IMusicBackService extends IInterface {
	public static abstract class Stub extends Binder implements IMusicBackService {
		/**
		 * Written at the start of every Proxy call and checked by enforceInterface in each
		 * onTransact case, so a parcel carrying a different token is rejected.
		 */
		private static final String DESCRIPTOR = "com.fenvirex.ui.music.IMusicBackService";

		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION; a new call needs the next number and
		 * must be handled in both onTransact and Proxy.
		 */
		static final int TRANSACTION_getNowPlayingMusicCurTime = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getNowPlayingMusicMaxTime = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getMusicIsPlaying = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_stopMusic = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_playMusic = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_playUpMusic = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_PlayNextMusic = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setNowPlay = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getNowPlay = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_setDataSourceAndPlay = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_setProgress = IBinder.FIRST_CALL_TRANSACTION + 10;

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it for callers
			// in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IMusicBackService asInterface(IBinder obj) {
			// A null binder gives a null interface rather than a Proxy.
			if (obj == null) {
				return null;
			}
			// 同一进程内直接返回本地对象
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin == null || !(iin instanceof IMusicBackService)) {
				// A binder from another process has no local interface, so calls go through Proxy
				// and its transactions.
				return new Proxy(obj);
			} else {
				return (IMusicBackService) iin;
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				// Answers the standard descriptor query with this interface's name.
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getNowPlayingMusicCurTime: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getNowPlayingMusicCurTime();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getNowPlayingMusicMaxTime: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getNowPlayingMusicMaxTime();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getMusicIsPlaying: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.getMusicIsPlaying();
				reply.writeNoException();
				// Booleans travel as int 1 or 0; Proxy.getMusicIsPlaying turns any non-zero value
				// back into true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_stopMusic:
				data.enforceInterface(DESCRIPTOR);
				this.stopMusic();
				reply.writeNoException();
				return true;
			case TRANSACTION_playMusic:
				data.enforceInterface(DESCRIPTOR);
				this.playMusic();
				reply.writeNoException();
				return true;
			case TRANSACTION_playUpMusic:
				data.enforceInterface(DESCRIPTOR);
				this.playUpMusic();
				reply.writeNoException();
				return true;
			case TRANSACTION_PlayNextMusic:
				data.enforceInterface(DESCRIPTOR);
				this.PlayNextMusic();
				reply.writeNoException();
				return true;
			case TRANSACTION_setNowPlay:
				data.enforceInterface(DESCRIPTOR);
				// The index is the single int that Proxy wrote after the interface token.
				this.setNowPlay(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_getNowPlay: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getNowPlay();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setDataSourceAndPlay:
				data.enforceInterface(DESCRIPTOR);
				this.setDataSourceAndPlay();
				reply.writeNoException();
				return true;
			case TRANSACTION_setProgress:
				data.enforceInterface(DESCRIPTOR);
				this.setProgress(data.readInt());
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling, which returns false for codes it does
			// not recognise.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMusicBackService {
			/**
			 * The binder of the service in another process; every call goes through it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * 发送一次调用：arg为null时不带参数；返回结果中的int（无返回值的调用返回0）
			 */
			private int transact(int code, Integer arg, boolean hasResult) throws RemoteException {
				// Both parcels come from the shared pool and are recycled in finally, also when
				// transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result = 0;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (arg != null) {
						// The Integer is unboxed here; calls without an argument write only the
						// token.
						_data.writeInt(arg);
					}
					// Flags 0 make this a two-way call that waits for onTransact to fill _reply.
					mRemote.transact(code, _data, _reply, 0);
					// Rethrows on this side an exception that the service side wrote in place of
					// the no-exception marker.
					_reply.readException();
					if (hasResult) {
						// Read only for calls whose Stub case writes a result; otherwise the reply
						// holds just the exception marker.
						_result = _reply.readInt();
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getNowPlayingMusicCurTime() throws RemoteException {
				return transact(Stub.TRANSACTION_getNowPlayingMusicCurTime, null, true);
			}

			@Override
			public int getNowPlayingMusicMaxTime() throws RemoteException {
				return transact(Stub.TRANSACTION_getNowPlayingMusicMaxTime, null, true);
			}

			@Override
			public boolean getMusicIsPlaying() throws RemoteException {
				// Non-zero means true, matching the 1 or 0 that the Stub writes.
				return 0 != transact(Stub.TRANSACTION_getMusicIsPlaying, null, true);
			}

			@Override
			public void stopMusic() throws RemoteException {
				transact(Stub.TRANSACTION_stopMusic, null, false);
			}

			@Override
			public void playMusic() throws RemoteException {
				transact(Stub.TRANSACTION_playMusic, null, false);
			}

			@Override
			public void playUpMusic() throws RemoteException {
				transact(Stub.TRANSACTION_playUpMusic, null, false);
			}

			@Override
			public void PlayNextMusic() throws RemoteException {
				transact(Stub.TRANSACTION_PlayNextMusic, null, false);
			}

			@Override
			public void setNowPlay(int index) throws RemoteException {
				// The int index is boxed so that transact writes it after the token.
				transact(Stub.TRANSACTION_setNowPlay, index, false);
			}

			@Override
			public int getNowPlay() throws RemoteException {
				return transact(Stub.TRANSACTION_getNowPlay, null, true);
			}

			@Override
			public void setDataSourceAndPlay() throws RemoteException {
				transact(Stub.TRANSACTION_setDataSourceAndPlay, null, false);
			}

			@Override
			public void setProgress(int progress) throws RemoteException {
				transact(Stub.TRANSACTION_setProgress, progress, false);
			}
		}
	}

	/**
	 * Getters return the int the service writes into the reply; through Proxy, a failed
	 * transaction throws RemoteException.
	 */
	int getNowPlayingMusicCurTime() throws RemoteException;

	int getNowPlayingMusicMaxTime() throws RemoteException;

	boolean getMusicIsPlaying() throws RemoteException;

	/** 暂停当前歌曲 */
	void stopMusic() throws RemoteException;

	void playMusic() throws RemoteException;

	/** 播放上一首 */
	void playUpMusic() throws RemoteException;

	/** 播放下一首 */
	void PlayNextMusic() throws RemoteException;

	void setNowPlay(int index) throws RemoteException;

	int getNowPlay() throws RemoteException;

	void setDataSourceAndPlay() throws RemoteException;

	/** 跳到指定位置（毫秒） */
	void setProgress(int progress) throws RemoteException;
}
