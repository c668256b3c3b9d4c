/*
 * Defines the start, pause and stop calls of a downloader and the Binder plumbing that lets
 * another process invoke them. Stub is the receiving side: a subclass such as Downloader
 * implements the three methods, and onTransact unpacks each incoming Parcel and calls them. Proxy
 * is the calling side: it packs the arguments, sends them with transact and turns the integer
 * reply back into a boolean. Both sides must agree on the descriptor, the transaction codes and
 * the order of the Parcel fields.
 */
package com.fenvirex.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloader extends IInterface {
    public static abstract class Stub extends Binder implements IDownloader {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface, so a call built
         * for another interface is rejected.
         */
        private static final String DESCRIPTOR = "com.fenvirex.util.IDownloader";

        /**
         * These codes are shared by Proxy and onTransact; changing one side without the other
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_pause = 2;
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_stop = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub itself, so calls are
            // direct; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDownloader)) {
                return new Proxy(obj);
            } else {
                return (IDownloader) iin;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION : {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_start : {
                    data.enforceInterface(DESCRIPTOR);
                    // Fields are read in the order Proxy.start writes them: url, path, fileName,
                    // then totalSize.
                    String _local0 = data.readString();
                    String _local1 = data.readString();
                    String _local2 = data.readString();
                    int _local3 = data.readInt();
                    boolean _result = this.start(_local0, _local1, _local2,_local3);
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_pause : {
                    data.enforceInterface(DESCRIPTOR);
                    String _local0 = data.readString();
                    boolean _result = this.pause(_local0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_stop : {
                    data.enforceInterface(DESCRIPTOR);
                    String _local0 = data.readString();
                    boolean _result = this.stop(_local0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloader {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IDownloader; it returns the same descriptor the Stub registers.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean start(String url, String path, String fileName,int totalSize)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(path);
                    _data.writeString(fileName);
                    _data.writeInt(totalSize);
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote before the result is read.
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean pause(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean stop(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    boolean start(String urlPath, String path, String fileName, int totalSize) throws RemoteException;

    boolean pause(String url) throws RemoteException;

    boolean stop(String url) throws RemoteException;

}
