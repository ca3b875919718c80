/**
 * Server-side skeleton that turns an incoming RMI call into a method call on an RMIClipboardImpl.
 * dispatch first checks the caller's interface hash, then picks the operation by its number. For
 * each case it reads any arguments from the call's input stream in declared order and releases
 * that stream. It then invokes the clipboard method, opens the result stream and writes any return
 * value. Operation numbers are the indexes of the operations table, so the table and the switch
 * cases must stay aligned.
 */
public final class RMIClipboardImpl_Skel implements java.rmi.server.Skeleton {
    /**
     * The index of each entry is the opnum that dispatch switches on; for example, index 2 is
     * getContents and index 7 is the three-argument setContents.
     */
    private static final java.rmi.server.Operation[] operations = {
        new java.rmi.server.Operation("void connect(RMIClipboard)"),
        new java.rmi.server.Operation("void disconnect(RMIClipboard)"),
        new java.rmi.server.Operation("ConstantTransferable getContents()"),
        new java.rmi.server.Operation("Locator getLocator()"),
        new java.rmi.server.Operation("java.lang.String getMimeType()"),
        new java.rmi.server.Operation("void remove(RMIClipboard)"),
        new java.rmi.server.Operation("void setContents(ConstantTransferable)"),
        new java.rmi.server.Operation("void setContents(RMIClipboard, java.lang.String, RemoteOwner)")
    };

    /**
     * Callers send this hash with every call; dispatch refuses any call whose hash differs.
     */
    private static final long interfaceHash = -3241956134220531040L;

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
            throws java.lang.Exception {
        // A differing hash means the caller was built against another form of the interface, so
        // the call is rejected before any argument is read.
        if (hash != interfaceHash) {
            throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }
        // The cast assumes obj is an RMIClipboardImpl; any other remote object fails here with
        // ClassCastException.
        RMIClipboardImpl server  = (RMIClipboardImpl) obj;
        switch (opnum) {
        case 0: // connect(RMIClipboard)
        {
            RMIClipboard clipboard;

            try {
                java.io.ObjectInput in = call.getInputStream();
                // A read failure or an unknown class is reported to the caller as
                // UnmarshalException rather than as the raw exception.
                clipboard = (RMIClipboard) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                // The input stream is released on both success and failure, and always before the
                // server method runs.
                call.releaseInputStream();
            }
            // An exception thrown by the clipboard method leaves dispatch unchanged, before any
            // result stream is opened.
            server.connect(clipboard);
            try {
                // Void methods still open the result stream with true to signal a normal return,
                // writing nothing to it.
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        case 1: // disconnect(RMIClipboard)
        {
            RMIClipboard clipboard;

            try {
                java.io.ObjectInput in = call.getInputStream();
                clipboard = (RMIClipboard) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            server.disconnect(clipboard);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        case 2: // getContents()
        {
            // This method takes no arguments, so the input stream is released immediately without
            // reading.
            call.releaseInputStream();
            ConstantTransferable result = server.getContents();
            try {
                // The return value is written only after the method succeeds; a write failure
                // becomes MarshalException.
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        case 3: // getLocator()
        {
            call.releaseInputStream();
            Locator result = server.getLocator();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        case 4: // getMimeType()
        {
            call.releaseInputStream();
            String result = server.getMimeType();
            try {
                java.io.ObjectOutput out = call.getResultStream(true);
                out.writeObject(result);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        case 5: // remove(RMIClipboard)
        {
            RMIClipboard clipboard;

            try {
                java.io.ObjectInput in = call.getInputStream();
                clipboard = (RMIClipboard) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            server.remove(clipboard);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        case 6: // setContents(ConstantTransferable)
        {
            ConstantTransferable transferable;

            try {
                java.io.ObjectInput in = call.getInputStream();
                // The contents arrive as a ConstantTransferable and are handed to the clipboard,
                // which stores them without an owner.
                transferable = (ConstantTransferable) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            server.setContents(transferable);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        case 7: // setContents(RMIClipboard, String, RemoteOwner)
        {
            RMIClipboard clipboard;
            String mimeType;
            RemoteOwner owner;

            // The three arguments must be read in the interface's order (clipboard, mimeType,
            // owner); reading them out of order would fail the casts.
            try {
                java.io.ObjectInput in = call.getInputStream();
                clipboard = (RMIClipboard) in.readObject();
                mimeType = (String) in.readObject();
                owner = (RemoteOwner) in.readObject();
            } catch (java.io.IOException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
            } finally {
                call.releaseInputStream();
            }
            server.setContents(clipboard, mimeType, owner);
            try {
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new java.rmi.MarshalException("error marshalling return", e);
            }
            break;
        }
        default:
            // Any opnum outside 0 to 7 matches no entry in the operations table.
            throw new java.rmi.UnmarshalException("invalid method number");
        }
    }

    public java.rmi.server.Operation[] getOperations() {
        // A copy is returned so that callers cannot alter the shared static table that opnums
        // index into.
        return operations.clone();
    }

}
