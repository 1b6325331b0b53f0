/*
 * Client side of a Binder service with three calls: register a callback binder, start an
 * association that is handed a CorrectionCallback, and run an association that returns a String.
 * asInterface picks between a same-process object and a proxy; the proxy writes the interface
 * token and arguments into a Parcel, sends them under a fixed transaction code and reads the
 * reply. The receiving side must use the same codes and the same argument order.
 */
package velnefen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IntelligentService extends IInterface {
    String performIntelligentAssociation(String str, int i, long j, int i2) throws RemoteException;

    void registerCallback(IBinder iBinder) throws RemoteException;

    void startAssociation(String str, int i, long j, int i2, CorrectionCallback correctionCallback) throws RemoteException;

    abstract class IntelligentServiceStub extends Binder implements IntelligentService {
        /**
         * A null binder yields null. When queryLocalInterface finds an IntelligentService in this
         * process it is returned as is, so calls run directly with no parceling; any other binder
         * is wrapped in a proxy.
         */
        public static IntelligentService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.baidu.input.intelligent.aidl.IInputMethodIntelligentService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IntelligentService)) {
                return new IntelligentServiceProxy(iBinder);
            }
            return (IntelligentService) queryLocalInterface;
        }

        private static class IntelligentServiceProxy implements IntelligentService {
            /**
             * The remote binder every proxy call is sent through; asBinder returns it.
             */
            private IBinder remote;

            IntelligentServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // velnefen.IntelligentService
            public void registerCallback(IBinder iBinder) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.baidu.input.intelligent.aidl.IInputMethodIntelligentService");
                    obtain.writeStrongBinder(iBinder);
                    // Code 1 with flags 0 is a blocking two-way call; readException rethrows any
                    // exception the service reported.
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // velnefen.IntelligentService
            public void startAssociation(String str, int i, long j, int i2, CorrectionCallback correctionCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.baidu.input.intelligent.aidl.IInputMethodIntelligentService");
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    obtain.writeLong(j);
                    obtain.writeInt(i2);
                    obtain.writeStrongInterface(correctionCallback);
                    // Code 3; the payload is string, int, long, int, then the callback as a
                    // binder, and the reply carries no return value.
                    this.remote.transact(3, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // velnefen.IntelligentService
            public String performIntelligentAssociation(String str, int i, long j, int i2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.baidu.input.intelligent.aidl.IInputMethodIntelligentService");
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    obtain.writeLong(j);
                    obtain.writeInt(i2);
                    // Code 2 blocks until the service replies; the result string is read only
                    // after readException confirms no remote failure.
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
