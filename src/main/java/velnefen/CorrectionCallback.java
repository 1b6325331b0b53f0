/*
 * Binder callback contract with a single onResult(String); the nested abstract stub receives
 * incoming transactions and turns them into onResult calls on the implementing subclass, which
 * supplies only onResult.
 */
package velnefen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CorrectionCallback extends IInterface {
    void onResult(String str);

    abstract class CorrectionCallbackStub extends Binder implements CorrectionCallback {
        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes 1 through 16777215 must carry the matching interface token; enforceInterface
            // throws SecurityException otherwise.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.baidu.input.intelligent.aidl.IIntelligentCorrectionCallback");
            }
            // This code only asks for the descriptor, which is written to the reply.
            if (i == 1598968902) {
                parcel2.writeString("com.baidu.input.intelligent.aidl.IIntelligentCorrectionCallback");
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                onResult(parcel.readString());
                parcel2.writeNoException();
                return true;
            }
        }

        public CorrectionCallbackStub() {
            // Registers this object under the descriptor so a same-process queryLocalInterface
            // returns it directly.
            attachInterface(this, "com.baidu.input.intelligent.aidl.IIntelligentCorrectionCallback");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
