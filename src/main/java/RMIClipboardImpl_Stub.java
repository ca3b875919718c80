/**
 * The RMI stub of RMIClipboardImpl, in the form the RMI stub compiler
 * gives stubs for the 1.1 stub protocol, the protocol of its skeleton
 * RMIClipboardImpl_Skel: each method makes a call with its operation
 * number and the interface hash, which the skeleton checks and
 * dispatches on.  RMIProtocol.export relies on it, since
 * UnicastRemoteObject returns a RemoteStub only when the stub class
 * exists; while the skeleton exists, the server dispatches every call
 * through it.
 *
 * @see RMIClipboardImpl_Skel
 */
public final class RMIClipboardImpl_Stub
    extends java.rmi.server.RemoteStub
    implements RMIClipboard
{
    private static final long serialVersionUID = 2;

    /**
     * The operations, numbered as the skeleton numbers them.
     */
    private static final java.rmi.server.Operation[] operations =
        new RMIClipboardImpl_Skel().getOperations();

    private static final long interfaceHash = -3241956134220531040L;

    public RMIClipboardImpl_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    /**
     * Calls operation opnum on the remote object with the arguments args.
     * @param returns whether the operation returns a value, which is then returned
     */
    private java.lang.Object call(int opnum, java.lang.Object[] args, boolean returns)
        throws java.rmi.RemoteException
    {
        try {
            java.rmi.server.RemoteCall call = ref.newCall(this, operations, opnum, interfaceHash);
            try {
                java.io.ObjectOutput out = call.getOutputStream();
                for (int i = 0; i < args.length; i++)
                    out.writeObject(args[i]);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling arguments", e);
            }
            ref.invoke(call);
            java.lang.Object result = null;
            try {
                if (returns)
                    result = call.getInputStream().readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return result;
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    // implementation of connect(RMIClipboard)
    public void connect(RMIClipboard clipboard) throws java.rmi.RemoteException {
        call(0, new java.lang.Object[] {clipboard}, false);
    }

    // implementation of disconnect(RMIClipboard)
    public void disconnect(RMIClipboard clipboard) throws java.rmi.RemoteException {
        call(1, new java.lang.Object[] {clipboard}, false);
    }

    // implementation of getContents()
    public ConstantTransferable getContents() throws java.rmi.RemoteException {
        return (ConstantTransferable) call(2, new java.lang.Object[] {}, true);
    }

    // implementation of getLocator()
    public Locator getLocator() throws java.rmi.RemoteException {
        return (Locator) call(3, new java.lang.Object[] {}, true);
    }

    // implementation of getMimeType()
    public java.lang.String getMimeType() throws java.rmi.RemoteException {
        return (java.lang.String) call(4, new java.lang.Object[] {}, true);
    }

    // implementation of remove(RMIClipboard)
    public void remove(RMIClipboard clipboard) throws java.rmi.RemoteException {
        call(5, new java.lang.Object[] {clipboard}, false);
    }

    // implementation of setContents(ConstantTransferable)
    public void setContents(ConstantTransferable transferable) throws java.rmi.RemoteException {
        call(6, new java.lang.Object[] {transferable}, false);
    }

    // implementation of setContents(RMIClipboard, String, RemoteOwner)
    public void setContents(RMIClipboard clipboard, java.lang.String mimeType, RemoteOwner owner) throws java.rmi.RemoteException {
        call(7, new java.lang.Object[] {clipboard, mimeType, owner}, false);
    }
}
