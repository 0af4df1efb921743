package com.baidu.android.pushservice.pull.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder class for the message types; it has no state or methods of its own, and the nested types
 * refer to one another through their static PARSER fields and default instances.
 */
public final class PullProtos {

    /**
     * Message with two length-delimited fields, numbered 1 and 2, each held as an Object that is a
     * String when it came from a builder setter or initFields and a ByteString after parsing or
     * after its bytes accessor ran. DeviceInfo parses instances of it with Credential.PARSER for
     * its repeated field 22.
     */
    public static final class Credential extends GeneratedMessageLite implements CredentialOrBuilder
    {
        /**
         * Shared parser: parsePartialFrom builds the message with the stream constructor. The
         * builder's stream mergeFrom and DeviceInfo's constructor both call it, so a change to how
         * a Credential is read belongs in that constructor.
         */
        public static ra.f_2<Credential> PARSER = new AbstractParser()
        {
            @Override
            public Credential parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new Credential(input, extensionRegistry);
            }
        };
        /**
         * Sentinel built with the constructor that sets nothing; its fields stay null until the
         * static block below runs initFields. Builders compare against it by identity in mergeFrom
         * to skip merging an empty message.
         */
        private static final Credential defaultInstance = new Credential(true);
        /**
         * Presence bits: 1 marks field 1 and 2 marks field 2. Only the stream constructor and
         * buildPartial set them, and the has methods, writeTo and getSerializedSize all test them,
         * so a field assigned without its bit is never written.
         */
        private int bitField0;
        /**
         * String or ByteString; getField1Bytes replaces a String with its UTF-8 ByteString on
         * first use, so the type of this reference can change after construction while the content
         * stays the same.
         */
        private Object field1;
        private Object field2;
        /**
         * -1 means not yet computed, 1 means initialized; isInitialized stores 1 on its first
         * call.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * -1 means not yet computed; getSerializedSize fills it once and returns the cached value
         * afterwards. Fields are assigned only in the constructors and in buildPartial before the
         * instance is handed out, so the cached value matches the fields.
         */
        private int memoizedSerializedSize = -1;

        static {
            // Runs after defaultInstance is assigned, giving its two fields the empty-string
            // defaults the noInit constructor left unset.
            defaultInstance.initFields();
        }

        /**
         * Stream constructor behind PARSER. initFields runs first so absent fields read as empty.
         * Case labels are protobuf tags, field number times 8 plus wire type: 10 is field 1 with
         * wire type 2 (1*8+2) and 18 is field 2 (2*8+2). A repeated tag overwrites the earlier
         * value, and the loop stops when input.H() returns 0 or parseUnknownField returns false.
         */
        private Credential(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            initFields();
            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.H();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        // Sits above the numbered cases, but Java matches case labels by value, so
                        // 10 and 18 still reach their own branches; any other tag goes to
                        // parseUnknownField.
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag))
                            {
                                done = true;
                            }
                            break;
                        case 10:
                            // Bit set before the read, so if readBytes throws, the unfinished
                            // message still reports field 1 as present with its previous value.
                            this.bitField0 |= 1;
                            this.field1 = input.readBytes();
                            break;
                        case 18:
                            this.bitField0 |= 2;
                            this.field2 = input.readBytes();
                            break;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Attaches this partly filled instance so the builder's stream mergeFrom can merge
                // the fields read before the error.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                // Any other I/O failure is rethrown as InvalidProtocolBufferException with the
                // same unfinished message, so callers only handle the one exception type.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on success and on failure, so the unfinished message handed out above also
                // has its extensions made immutable.
                makeExtensionsImmutable();
            }
        }

        /**
         * Used only by buildPartial, which assigns every field and bitField0 right after this
         * returns.
         */
        private Credential(GeneratedMessageLite.Builder builder)
        {
            super(builder);
        }

        /**
         * Used only for defaultInstance; the boolean is ignored and every field keeps its Java
         * default until initFields runs in the static block.
         */
        private Credential(boolean noInit)
        {
        }

        public static Credential getDefaultInstance()
        {
            return defaultInstance;
        }

        /**
         * Defaults for both fields: empty strings, which getField1Bytes and getField2Bytes turn
         * into empty ByteStrings.
         */
        private void initFields()
        {
            this.field1 = "";
            this.field2 = "";
        }

        public boolean hasField1() {
            // Masks bit 1; after parsing, it is true only if tag 10 appeared at least once.
            return (bitField0 & 0x00000001) == 1;
        }

        /**
         * Returns field 1 as bytes: a String is UTF-8 encoded once and the ByteString replaces it
         * in field1, so later calls and writeTo reuse it without encoding again. For the default
         * "" this yields an empty ByteString of length 0.
         */
        public ByteString getField1Bytes()
        {
            Object ref = field1;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                field1 = b;
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField2() {
            // Masks bit 2, which tag 18 or setField2 sets.
            return (bitField0 & 0x00000002) == 2;
        }

        /**
         * Same lazy String-to-ByteString swap as getField1Bytes, applied to field2.
         */
        public ByteString getField2Bytes()
        {
            Object ref = field2;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                field2 = b;
                return b;
            }
            return (ByteString) ref;
        }

        /**
         * No field in this message is required, so the first call stores 1 and this returns true
         * from then on; build can therefore never throw for a Credential.
         */
        @Override
        public final boolean isInitialized()
        {
            byte initialized = memoizedIsInitialized;
            if (initialized != -1)
            {
                return initialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Calls getSerializedSize first so the size is computed and cached before any bytes go
         * out; its result is not used here. Then writes field 1 and field 2, in that order, only
         * where the presence bit is set.
         */
        @Override
        public void writeTo(CodedOutputStream codedOutput) throws IOException
        {
            getSerializedSize();
            if ((bitField0 & 0x00000001) == 1)
            {
                codedOutput.O(1, getField1Bytes());
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                codedOutput.O(2, getField2Bytes());
            }
        }

        /**
         * Sums codedOutput size terms for present fields only and caches the total. A message with
         * neither bit set has size 0, and writeTo then writes nothing.
         */
        @Override
        public int getSerializedSize()
        {
            int size = memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }

            size = 0;
            if ((bitField0 & 0x00000001) == 1)
            {
                size += CodedOutputStream.c(1, getField1Bytes());
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                size += CodedOutputStream.c(2, getField2Bytes());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Delegates Java serialization replacement to GeneratedMessageLite unchanged.
         */
        @Override
        public Object writeReplace()
                throws ObjectStreamException
        {
            return super.writeReplace();
        }

        /**
         * Fresh builder with both fields at their empty defaults and no bits set.
         */
        public static CredentialBuilder newBuilder()
        {
            return CredentialBuilder.newInstance();
        }

        /**
         * Copies only the prototype's present fields into a fresh builder; absent fields keep
         * builder defaults, so the built copy matches the prototype field by field.
         */
        public static CredentialBuilder newBuilder(Credential prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public ra.f_2<Credential> getParserForType() {
            return PARSER;
        }

        @Override
        public Credential getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public CredentialBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public CredentialBuilder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Mutable staging area with its own bitField0 and fields; setters set bits, mergeFrom
         * copies present fields, and buildPartial moves everything into a new Credential. Here the
         * builder bits match the message bits one to one.
         */
        public static final class CredentialBuilder extends GeneratedMessageLite.Builder implements CredentialOrBuilder
        {
            private int bitField0;
            private Object field1;
            private Object field2;

            /**
             * Field defaults mirror the message's initFields, with no presence bits set, so an
             * untouched builder builds a message equal in content to the default instance.
             */
            private CredentialBuilder()
            {
                this.field1 = "";
                this.field2 = "";

                this.maybeForceBuilderInitialization();
            }

            /**
             * Empty hook kept so both builder creation paths call the same setup step.
             */
            private void maybeForceBuilderInitialization()
            {
            }

            private static PullProtos.Credential.CredentialBuilder newInstance()
            {
                return new PullProtos.Credential.CredentialBuilder();
            }

            /**
             * Resets each field to its default and clears its bit, after super.clear resets the
             * base builder's state.
             */
            @Override
            public PullProtos.Credential.CredentialBuilder clear()
            {
                super.clear();
                this.field1 = "";
                this.bitField0 = (this.bitField0 & ~0x00000001);
                this.field2 = "";
                this.bitField0 = (this.bitField0 & ~0x00000002);
                return this;
            }

            /**
             * Snapshots the current state with buildPartial and merges it into a new builder; only
             * fields whose bit is set carry over.
             */
            @Override
            public PullProtos.Credential.CredentialBuilder clone()
            {
                return newInstance().mergeFrom(buildPartial());
            }

            @Override
            public PullProtos.Credential getDefaultInstanceForType()
            {
                return PullProtos.Credential.getDefaultInstance();
            }

            /**
             * Wraps buildPartial with the initialization check; Credential.isInitialized always
             * returns true, so the exception branch is never taken for this type.
             */
            @Override
            public Credential build()
            {
                Credential result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies each value to the new message whether or not its bit is set, and copies the
             * bits at the same positions (1 to 1, 2 to 2). Unset fields therefore keep the
             * builder's defaults, and no has method reports them.
             */
            @Override
            public PullProtos.Credential buildPartial() {
                PullProtos.Credential result = new PullProtos.Credential(this);
                int from_bitField0 = bitField0;
                int to_bitField0 = 0;

                if ((from_bitField0 & 0x00000001) == 1)
                {
                    to_bitField0 |= 1;
                }
                // The reference is shared with the message, which is fine for String or ByteString
                // values because both are immutable.
                result.field1 = field1;

                if ((from_bitField0 & 0x00000002) == 2)
                {
                    to_bitField0 |= 2;
                }
                result.field2 = field2;

                result.bitField0 = to_bitField0;

                return result;
            }

            @Override
            public final boolean isInitialized()
            {
                return true;
            }

            /**
             * Identity check against the default instance short-circuits the common empty case.
             * Otherwise only fields whose has bit is set overwrite this builder's values. The raw
             * Object is copied instead of calling a getter, so a ByteString stays a ByteString
             * with no UTF-8 round trip.
             */
            public PullProtos.Credential.CredentialBuilder mergeFrom(PullProtos.Credential other)
            {
                if (other == PullProtos.Credential.getDefaultInstance())
                {
                    return this;
                }
                if (other.hasField1())
                {
                    this.bitField0 |= 1;
                    this.field1 = other.field1;
                }
                if (other.hasField2())
                {
                    this.bitField0 |= 2;
                    this.field2 = other.field2;
                }

                return this;
            }

            /**
             * Rejects null with NullPointerException before touching any state, so a failed call
             * leaves bit 2 and the old value as they were.
             */
            public PullProtos.Credential.CredentialBuilder setField2(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 2;
                this.field2 = value;

                return this;
            }

            /**
             * Same null check as setField2; on success sets bit 1 so buildPartial marks field 1
             * present.
             */
            public PullProtos.Credential.CredentialBuilder setField1(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 1;
                this.field1 = value;

                return this;
            }

            /**
             * Parses with PARSER and merges the result into this builder. On a protobuf error the
             * unfinished message from the exception is merged in the finally block before the
             * exception propagates, so the builder keeps every field read before the failure.
             */
            @Override
            public PullProtos.Credential.CredentialBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                PullProtos.Credential parsedMessage = null;
                try
                {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (PullProtos.Credential) e.getUnfinishedMessage();
                    throw e;
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Generic entry point that casts to Credential; passing any other message type throws
             * ClassCastException.
             */
            @Override
            public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                return mergeFrom((PullProtos.Credential) message);
            }
        }
    }


    /**
     * Message with ints in fields 1, 2, 5 and 6, a long in field 3, a string in field 4, bytes in
     * fields 7 and 11, and nested messages Response2 (field 8), Timeout (field 9) and Heartbeat
     * (field 10). parseFrom(byte[]) is its only direct byte-array entry point.
     */
    public static final class Session extends GeneratedMessageLite implements SessionOrBuilder
    {
        /**
         * Shared parser building a Session from a stream via the private constructor.
         */
        public static ra.f_2<Session> PARSER = new AbstractParser()
        {
            @Override
            public Session parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new Session(input, extensionRegistry);
            }
        };
        /**
         * Sentinel for the empty message; the static block below fills its nested fields with the
         * nested types' own default instances, so getResponse, getTimeout and getHeartbeat on it
         * return non-null values.
         */
        private static final Session defaultInstance = new Session(true);

        /**
         * Presence bits follow field numbers here: field n uses bit 1 << (n-1), so field 1 is 1,
         * field 3 is 4, heartbeat (field 10) is 512 and field 11 is 1024; the builder uses the
         * same positions.
         */
        private int bitField0;
        private int field1;
        private int field2;
        /**
         * Read with input.s and written with S/m, the long set, unlike the int fields.
         */
        private long field3;
        /**
         * String or ByteString, converted lazily by getField4Bytes like the Credential fields.
         */
        private Object field4;
        private int field5;
        private int field6;
        private ByteString field7;
        /**
         * Never null in a parsed message, because initFields sets the default Response2 before
         * parsing begins.
         */
        private Response2 response;
        private Timeout timeout;
        private Heartbeat heartbeat;
        private ByteString field11;
        /**
         * -1 until isInitialized first runs, then 1.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * -1 until getSerializedSize first runs; the cached size includes the nested messages.
         */
        private int memoizedSerializedSize = -1;

        static {
            // Must run after the nested types' defaults exist, since initFields reads Response2,
            // Timeout and Heartbeat getDefaultInstance.
            defaultInstance.initFields();
        }

        /**
         * Stream constructor. Tags are field number times 8 plus wire type: 8 is field 1 (1*8+0),
         * 24 is field 3, 34 is field 4 (4*8+2), 66 is field 8 (8*8+2). Scalars overwrite on
         * repeat; the three nested fields are merged instead, so fields from two occurrences of
         * the same nested tag combine.
         */
        private Session(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            initFields();

            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.H();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag))
                            {
                                done = true;
                            }
                            break;
                        // Field 1, wire type 0; an int read with input.I.
                        case 8:
                            this.bitField0 |= 1;
                            this.field1 = input.I();
                            break;
                        case 16:
                            this.bitField0 |= 2;
                            this.field2 = input.I();
                            break;
                        // Field 3 (3*8+0) is the only long in this message.
                        case 24:
                            this.bitField0 |= 4;
                            this.field3 = input.s();
                            break;
                        // Kept as a ByteString; UTF-8 decoding is never done here, only later
                        // UTF-8 encoding by getField4Bytes for builder-set Strings.
                        case 34:
                            this.bitField0 |= 8;
                            this.field4 = input.readBytes();
                            break;
                        case 40:
                            this.bitField0 |= 16;
                            this.field5 = input.I();
                            break;
                        case 48:
                            this.bitField0 |= 32;
                            this.field6 = input.I();
                            break;
                        // Field 7 (7*8+2), raw bytes kept exactly as read.
                        case 58:
                            this.bitField0 |= 64;
                            this.field7 = input.readBytes();
                            break;
                        case 66:
                        {
                            // a repeated occurrence is merged into the value read before
                            Response2.ResponseBuilder subBuilder = null;
                            // Bit 128 is set only after an earlier field-8 occurrence, so the
                            // first occurrence skips this and is stored as read. On a second one
                            // the earlier value is turned into a builder, the new one is merged
                            // into it, and buildPartial gives the result: first with field1=5,
                            // second with field2=7, gives both.
                            if ((this.bitField0 & 0x00000080) == 128)
                            {
                                subBuilder = this.response.toBuilder();
                            }
                            this.response = input.readMessage(Response2.PARSER, extensionRegistry);
                            if (subBuilder != null)
                            {
                                subBuilder.mergeFrom(this.response);
                                this.response = subBuilder.buildPartial();
                            }
                            // The bit is set after the read, so if readMessage throws, the
                            // unfinished Session still reports no response if none was read
                            // before.
                            this.bitField0 |= 128;
                            break;
                        }
                        case 74:
                        {
                            // Same merge for Timeout on tag 74 (9*8+2), guarded by bit 256.
                            Timeout.TimeoutBuilder subBuilder = null;
                            if ((this.bitField0 & 0x00000100) == 256)
                            {
                                subBuilder = this.timeout.toBuilder();
                            }
                            this.timeout = input.readMessage(Timeout.PARSER, extensionRegistry);
                            if (subBuilder != null)
                            {
                                subBuilder.mergeFrom(this.timeout);
                                this.timeout = subBuilder.buildPartial();
                            }
                            this.bitField0 |= 256;
                            break;
                        }
                        case 82:
                        {
                            // Same merge for Heartbeat on tag 82 (10*8+2), guarded by bit 512.
                            Heartbeat.HeartbeatBuilder subBuilder = null;
                            if ((this.bitField0 & 0x00000200) == 512)
                            {
                                subBuilder = this.heartbeat.toBuilder();
                            }
                            this.heartbeat = input.readMessage(Heartbeat.PARSER, extensionRegistry);
                            if (subBuilder != null)
                            {
                                subBuilder.mergeFrom(this.heartbeat);
                                this.heartbeat = subBuilder.buildPartial();
                            }
                            this.bitField0 |= 512;
                            break;
                        }
                        // Tag 90 is field 11 (11*8+2); a repeated field 11 replaces the earlier
                        // bytes instead of merging.
                        case 90:
                            this.bitField0 |= 1024;
                            this.field11 = input.readBytes();
                            break;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Hands back the partly built Session so SessionBuilder.mergeFrom can keep what
                // was read.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                // Non-protobuf I/O errors are converted so callers handle a single exception type.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on every exit path, including the two throws above.
                makeExtensionsImmutable();
            }
        }

        /**
         * Used by buildPartial, which assigns all fields and bitField0 right after.
         */
        private Session(GeneratedMessageLite.Builder builder)
        {
            super(builder);
        }

        /**
         * Only for defaultInstance; fields stay at Java defaults, including null nested messages,
         * until initFields runs from the static block.
         */
        private Session(boolean noInit)
        {
        }

        public static Session getDefaultInstance()
        {
            return defaultInstance;
        }

        /**
         * Defaults for every field: zeros, empty string, empty ByteStrings, and the default
         * instances of the three nested types.
         */
        private void initFields()
        {
            this.field1 = 0;
            this.field2 = 0;
            this.field3 = 0L;
            this.field4 = "";
            this.field5 = 0;
            this.field6 = 0;
            this.field7 = ByteString.EMPTY;
            this.response = Response2.getDefaultInstance();
            this.timeout = Timeout.getDefaultInstance();
            this.heartbeat = Heartbeat.getDefaultInstance();
            this.field11 = ByteString.EMPTY;
        }

        public boolean hasField1()
        {
            // Tests bit 1, set by tag 8 or by setField1 through buildPartial.
            return (bitField0 & 0x00000001) == 1;
        }

        /**
         * Returns 0 when field 1 is absent, the same as an explicit 0; only hasField1 tells the
         * two apart.
         */
        public int getField1()
        {
            return field1;
        }

        public boolean hasField2()
        {
            return (bitField0 & 0x00000002) == 2;
        }

        public int getField2()
        {
            return field2;
        }

        public boolean hasField3()
        {
            return (bitField0 & 0x00000004) == 4;
        }

        /**
         * Long value of field 3; 0L when absent.
         */
        public long getField3()
        {
            return field3;
        }

        public boolean hasField4()
        {
            return (bitField0 & 0x00000008) == 8;
        }

        /**
         * Field 4 as bytes; a String value is encoded once and cached in field4 for later calls
         * and writeTo.
         */
        public ByteString getField4Bytes()
        {
            Object ref = field4;
            if (ref instanceof String)
            {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                field4 = b;
                return b;
            }

            return (ByteString) ref;
        }

        public boolean hasField5()
        {
            return (bitField0 & 0x00000010) == 16;
        }

        public int getField5()
        {
            return field5;
        }

        public boolean hasField6()
        {
            return (bitField0 & 0x00000020) == 32;
        }

        public int getField6()
        {
            return field6;
        }

        public boolean hasField7()
        {
            return (bitField0 & 0x00000040) == 64;
        }

        /**
         * Returned as stored; ByteString.EMPTY when absent.
         */
        public ByteString getField7()
        {
            return field7;
        }

        public boolean hasResponse()
        {
            // Bit 128 (1 << 7) for field 8.
            return (bitField0 & 0x00000080) == 128;
        }

        /**
         * The default Response2 when absent, never null on a parsed or built message unless
         * mergeResponse received null.
         */
        public Response2 getResponse()
        {
            return response;
        }

        public boolean hasTimeout()
        {
            // Bit 256 (1 << 8) for field 9.
            return (bitField0 & 0x00000100) == 256;
        }

        public Timeout getTimeout()
        {
            return timeout;
        }

        public boolean hasHeartbeat()
        {
            // Bit 512 (1 << 9) for field 10.
            return (bitField0 & 0x00000200) == 512;
        }

        public Heartbeat getHeartbeat()
        {
            return heartbeat;
        }

        public boolean hasField11()
        {
            // Bit 1024 (1 << 10) for field 11.
            return (bitField0 & 0x00000400) == 1024;
        }

        public ByteString getField11()
        {
            return field11;
        }

        @Override
        public ra.f_2<Session> getParserForType()
        {
            // Returns the shared static parser also used by parseFrom and the builder.
            return PARSER;
        }

        @Override
        public Session getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        /**
         * No required fields and no check of nested messages, so the first call stores 1 and every
         * call returns true.
         */
        @Override
        public final boolean isInitialized()
        {
            byte initialized = memoizedIsInitialized;
            if (initialized != -1)
            {
                return initialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Computes and caches the size first, then writes each present field in ascending field
         * number, 1 through 11. Nested messages go out through U with their field numbers 8, 9 and
         * 10; a nested field whose bit is clear is skipped even if it holds a non-default value.
         */
        @Override
        public void writeTo(CodedOutputStream codedOutput)
                throws IOException
        {
            getSerializedSize();
            if ((bitField0 & 0x00000001) == 1)
            {
                codedOutput.d0(1, field1);
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                codedOutput.d0(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                // Field 3 is written with S, paired with input.s on the read side and m in the
                // size count.
                codedOutput.S(3, field3);
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                codedOutput.O(4, getField4Bytes());
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                codedOutput.d0(5, field5);
            }
            if ((bitField0 & 0x00000020) == 32)
            {
                codedOutput.d0(6, field6);
            }
            if ((bitField0 & 0x00000040) == 64)
            {
                codedOutput.O(7, field7);
            }
            if ((bitField0 & 0x00000080) == 128)
            {
                // Nested Response2 written as field 8; its own writeTo and size logic apply
                // inside.
                codedOutput.U(8, response);
            }
            if ((bitField0 & 0x00000100) == 256)
            {
                codedOutput.U(9, timeout);
            }
            if ((bitField0 & 0x00000200) == 512)
            {
                codedOutput.U(10, heartbeat);
            }
            if ((bitField0 & 0x00000400) == 1024)
            {
                codedOutput.O(11, field11);
            }
        }

        /**
         * Adds one size term per present field, in the same order writeTo uses, and caches the
         * total; an empty Session gives 0. Changing a field's write call in writeTo without
         * changing its size call here makes the two disagree.
         */
        @Override
        public int getSerializedSize()
        {
            int size = this.memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }

            size = 0;
            if ((bitField0 & 0x00000001) == 1)
            {
                size += CodedOutputStream.D(1, field1);
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                size += CodedOutputStream.D(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                size += CodedOutputStream.m(3, field3);
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                size += CodedOutputStream.c(4, getField4Bytes());
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                size += CodedOutputStream
                        .D(5, field5);
            }
            if ((bitField0 & 0x00000020) == 32)
            {
                size += CodedOutputStream
                        .D(6, field6);
            }
            if ((bitField0 & 0x00000040) == 64)
            {
                size += CodedOutputStream
                        .c(7, field7);
            }
            // Size term for nested field 8 via the s call that pairs with U in writeTo.
            if ((bitField0 & 0x00000080) == 128)
            {
                size += CodedOutputStream
                        .s(
                                8, response);
            }
            if ((bitField0 & 0x00000100) == 256)
            {
                size += CodedOutputStream
                        .s(
                                9, timeout);
            }
            if ((bitField0 & 0x00000200) == 512)
            {
                size += CodedOutputStream
                        .s(
                                10, heartbeat);
            }
            if ((bitField0 & 0x00000400) == 1024)
            {
                size += CodedOutputStream
                        .c(
                                11, field11);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        @Override
        public Object writeReplace()
                throws ObjectStreamException
        {
            return super.writeReplace();
        }

        /**
         * Parses a whole byte array through PARSER; malformed input raises
         * InvalidProtocolBufferException instead of returning a partial Session.
         */
        public static Session parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        /**
         * New builder with all fields at their defaults and no bits set.
         */
        public static SessionBuilder newBuilder()
        {
            return PullProtos.Session.SessionBuilder.newInstance();
        }

        @Override
        public SessionBuilder toBuilder()
        {
            // Builder preloaded with this message's present fields; mutating it leaves this
            // Session unchanged.
            return newBuilder(this);
        }

        /**
         * Copies the prototype's present fields; nested ones go through mergeResponse,
         * mergeTimeout and mergeHeartbeat.
         */
        public static SessionBuilder newBuilder(Session prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public SessionBuilder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Builder for Session using the same bit layout as the message, 1 << (n-1) for field n, so
         * buildPartial copies bits straight across.
         */
        public static final class SessionBuilder extends GeneratedMessageLite.Builder implements SessionOrBuilder
        {
            private int bitField0;
            private int field1;
            private int field2;
            private long field3;
            private Object field4;
            private int field5;
            private int field6;
            private ByteString field7;
            private Response2 response;
            private Timeout timeout;
            private Heartbeat heartbeat;
            private ByteString field11;

            /**
             * Int and long fields rely on Java's 0 defaults; only the reference fields need
             * explicit defaults here, matching the message's initFields.
             */
            private SessionBuilder()
            {
                this.field4 = "";

                this.field7 = ByteString.EMPTY;
                this.response = Response2.getDefaultInstance();
                this.timeout = Timeout.getDefaultInstance();
                this.heartbeat = Heartbeat.getDefaultInstance();
                this.field11 = ByteString.EMPTY;
                this.maybeForceBuilderInitialization();
            }

            /**
             * Empty setup hook called from the constructor.
             */
            private void maybeForceBuilderInitialization()
            {
            }

            private static PullProtos.Session.SessionBuilder newInstance()
            {
                return new PullProtos.Session.SessionBuilder();
            }

            /**
             * Resets every field to its initFields default and clears each of the eleven presence
             * bits.
             */
            @Override
            public PullProtos.Session.SessionBuilder clear()
            {
                super.clear();
                this.field1 = 0;
                this.bitField0 &= (~0x00000001);
                this.field2 = 0;
                this.bitField0 &= (~0x00000002);
                this.field3 = 0L;
                this.bitField0 &= (~0x00000004);
                this.field4 = "";
                this.bitField0 &= (~0x00000008);
                this.field5 = 0;
                this.bitField0 &= (~0x00000010);
                this.field6 = 0;
                this.bitField0 &= (~0x00000020);
                this.field7 = ByteString.EMPTY;
                this.bitField0 &= (~0x00000040);
                this.response = Response2.getDefaultInstance();
                this.bitField0 &= (~0x00000080);
                this.timeout = Timeout.getDefaultInstance();
                this.bitField0 &= (~0x00000100);
                this.heartbeat = Heartbeat.getDefaultInstance();
                this.bitField0 &= (~0x00000200);
                this.field11 = ByteString.EMPTY;
                this.bitField0 &= (~0x00000400);
                return this;
            }

            /**
             * Snapshot via buildPartial merged into a new builder; nested messages are merged by
             * reference, not deep-copied.
             */
            @Override
            public PullProtos.Session.SessionBuilder clone()
            {
                return newInstance().mergeFrom(buildPartial());
            }

            /**
             * Sets bit 16 (1 << 4) for field 5.
             */
            public PullProtos.Session.SessionBuilder setField5(int value)
            {
                this.bitField0 |= 16;

                this.field5 = value;
                return this;
            }

            /**
             * Sets bit 32 (1 << 5) for field 6.
             */
            public PullProtos.Session.SessionBuilder setField6(int value)
            {
                this.bitField0 |= 32;

                this.field6 = value;
                return this;
            }

            @Override
            public PullProtos.Session getDefaultInstanceForType()
            {
                return Session.getDefaultInstance();
            }

            /**
             * Never throws for Session, since isInitialized always returns true.
             */
            @Override
            public Session build()
            {
                Session result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Sets bit 4 for the long field 3.
             */
            public PullProtos.Session.SessionBuilder setField3(long value)
            {
                this.bitField0 |= 4;

                this.field3 = value;
                return this;
            }

            /**
             * Copies every value and maps each builder bit to the same message bit; nested
             * messages and ByteStrings are shared by reference with the builder, which is sound
             * because they are immutable.
             */
            @Override
            public Session buildPartial()
            {
                Session result = new Session(this);

                int from_bitField0 = bitField0;
                int to_bitField0 = 0;

                if ((from_bitField0 & 0x00000001) == 1)
                {
                    to_bitField0 |= 1;
                }
                result.field1 = field1;

                if ((from_bitField0 & 0x00000002) == 2)
                {
                    to_bitField0 |= 2;
                }
                result.field2 = field2;

                if ((from_bitField0 & 0x00000004) == 4)
                {
                    to_bitField0 |= 4;
                }
                result.field3 = field3;

                if ((from_bitField0 & 0x00000008) == 8)
                {
                    to_bitField0 |= 8;
                }
                result.field4 = field4;

                if ((from_bitField0 & 0x00000010) == 16)
                {
                    to_bitField0 |= 16;
                }
                result.field5 = field5;

                if ((from_bitField0 & 0x00000020) == 32)
                {
                    to_bitField0 |= 32;
                }
                result.field6 = field6;

                if ((from_bitField0 & 0x00000040) == 64)
                {
                    to_bitField0 |= 64;
                }
                result.field7 = field7;

                if ((from_bitField0 & 0x00000080) == 128)
                {
                    to_bitField0 |= 128;
                }
                result.response = response;

                if ((from_bitField0 & 0x00000100) == 256)
                {
                    to_bitField0 |= 256;
                }
                result.timeout = timeout;

                if ((from_bitField0 & 0x00000200) == 512)
                {
                    to_bitField0 |= 512;
                }
                result.heartbeat = heartbeat;

                if ((from_bitField0 & 0x00000400) == 1024)
                {
                    to_bitField0 |= 1024;
                }
                result.field11 = field11;

                result.bitField0 = to_bitField0;

                return result;
            }

            @Override
            public final boolean isInitialized()
            {
                return true;
            }

            /**
             * Returns at once for the default instance. Scalar and bytes fields present in other
             * overwrite this builder's values; the three nested messages are merged field by field
             * through the merge methods instead of replaced. Field 4 is copied raw to keep its
             * String or ByteString form.
             */
            public PullProtos.Session.SessionBuilder mergeFrom(PullProtos.Session other)
            {
                if (other == PullProtos.Session.getDefaultInstance())
                {
                    return this;
                }
                if (other.hasField1())
                {
                    this.setField1(other.getField1());
                }
                if (other.hasField2())
                {
                    this.setField2(other.getField2());
                }
                if (other.hasField3())
                {
                    this.setField3(other.getField3());
                }
                if (other.hasField4())
                {
                    // Direct assignment instead of setField4, which accepts only a String, while
                    // other.field4 may be a ByteString.
                    this.bitField0 |= 8;
                    this.field4 = other.field4;
                }
                if (other.hasField5())
                {
                    this.setField5(other.getField5());
                }
                if (other.hasField6())
                {
                    this.setField6(other.getField6());
                }
                if (other.hasField7())
                {
                    this.setField7(other.getField7());
                }
                if (other.hasResponse())
                {
                    // Merges rather than replaces, so a response already set here keeps the fields
                    // other's response leaves unset.
                    this.mergeResponse(other.getResponse());
                }
                if (other.hasTimeout())
                {
                    this.mergeTimeout(other.getTimeout());
                }
                if (other.hasHeartbeat())
                {
                    this.mergeHeartbeat(other.getHeartbeat());
                }
                if (other.hasField11())
                {
                    this.setField11(other.getField11());
                }

                return this;
            }

            /**
             * Sets bit 1 and stores the int; any value including 0 counts as present.
             */
            public PullProtos.Session.SessionBuilder setField1(int value)
            {
                this.bitField0 |= 1;

                this.field1 = value;

                return this;
            }

            public PullProtos.Session.SessionBuilder setField2(int value)
            {
                this.bitField0 |= 2;

                this.field2 = value;

                return this;
            }

            /**
             * Null is rejected before the bit changes; the String is encoded only when bytes are
             * first needed.
             */
            public PullProtos.Session.SessionBuilder setField4(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 8;
                this.field4 = value;

                return this;
            }

            /**
             * Null check first, then bit 64 and the raw bytes.
             */
            public PullProtos.Session.SessionBuilder setField7(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 64;
                this.field7 = value;

                return this;
            }

            /**
             * If a non-default response is already present, value's set fields are merged into it
             * via a temporary builder; otherwise value replaces it. Example: existing response
             * with field1=3 merged with value having field2=4 yields a response with field1=3 and
             * field2=4. Either way bit 128 ends up set.
             */
            public PullProtos.Session.SessionBuilder mergeResponse(Response2 value)
            {
                if ((this.bitField0 & 128) == 128 && this.response != Response2.getDefaultInstance())
                {
                    this.response = Response2.newBuilder(this.response).mergeFrom(value).buildPartial();
                }
                else
                {
                    this.response = value;
                }

                this.bitField0 |= 128;

                return this;
            }

            /**
             * Same rule for Timeout under bit 256: merge into a non-default present value, else
             * replace.
             */
            public PullProtos.Session.SessionBuilder mergeTimeout(Timeout value) {
                if ((this.bitField0 & 256) == 256 && this.timeout != Timeout.getDefaultInstance())
                {
                    this.timeout = Timeout.newBuilder(this.timeout).mergeFrom(value).buildPartial();
                }
                else
                {
                    this.timeout = value;
                }

                this.bitField0 |= 256;

                return this;
            }

            /**
             * Same rule for Heartbeat under bit 512; with Heartbeat's single field, a present
             * field1 in value overwrites the existing one.
             */
            public PullProtos.Session.SessionBuilder mergeHeartbeat(Heartbeat value) {
                if ((this.bitField0 & 512) == 512 && this.heartbeat != Heartbeat.getDefaultInstance())
                {
                    this.heartbeat = Heartbeat.newBuilder(this.heartbeat).mergeFrom(value).buildPartial();
                }
                else
                {
                    this.heartbeat = value;
                }

                this.bitField0 |= 512;

                return this;
            }

            /**
             * Null check, then bit 1024 and the raw bytes.
             */
            public PullProtos.Session.SessionBuilder setField11(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 1024;
                this.field11 = value;

                return this;
            }

            /**
             * Parses with PARSER and merges the result; on a protobuf error the partly parsed
             * Session is merged in the finally block before the exception leaves, so the builder
             * holds every field read up to the failure.
             */
            @Override
            public PullProtos.Session.SessionBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                PullProtos.Session parsedMessage = null;
                try
                {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (PullProtos.Session) e.getUnfinishedMessage();
                    throw e;
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Cast-based generic merge; any non-Session message gives ClassCastException.
             */
            @Override
            public GeneratedMessageLite.Builder mergeFrom(
                    GeneratedMessageLite message) {
                return mergeFrom((PullProtos.Session) message);
            }
        }
    }

    /**
     * Single-field message holding one int in field 1; Session carries it as nested field 10 and
     * merges repeated occurrences of it.
     */
    public static final class Heartbeat extends
    GeneratedMessageLite
            implements HeartbeatOrBuilder
    {
        /**
         * Parser building a Heartbeat via the stream constructor; Session's constructor reads
         * field 10 with it.
         */
        public static ra.f_2<Heartbeat> PARSER = new AbstractParser()
        {
            @Override
            public Heartbeat parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new Heartbeat(input, extensionRegistry);
            }
        };
        /**
         * Sentinel empty Heartbeat; Session.mergeHeartbeat compares against it by identity to
         * decide between merge and replace.
         */
        private static final Heartbeat defaultInstance = new Heartbeat(true);

        /**
         * Only bit 1 is used, marking field 1.
         */
        private int bitField0;
        private int field1;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        static {
            // Sets field1 to 0 on the default instance; an int is already 0 in Java, so this only
            // keeps the pattern shared with the other types.
            defaultInstance.initFields();
        }

        /**
         * Tag 8 is field 1 with wire type 0 (1*8+0); a repeated tag 8 keeps the last value. Any
         * other non-zero tag goes to parseUnknownField, and the loop ends on tag 0 or when that
         * call returns false.
         */
        private Heartbeat(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {

            initFields();

            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.H();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 8:
                        {
                            bitField0 |= 1;
                            // Read with input.I, which pairs with d0 in writeTo and D in the size
                            // count.
                            field1 = input.I();
                            break;
                        }
                        default:
                        {
                            // Unknown fields are passed to the base class, which decides whether
                            // to skip them; a false result stops reading.
                            if (!parseUnknownField(input, extensionRegistry, tag))
                            {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Partly read Heartbeat attached for the builder's merge.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                // Plain I/O errors converted to the protobuf exception type with the same partial
                // message.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on every exit path.
                makeExtensionsImmutable();
            }
        }

        /**
         * Used only by buildPartial, which sets field1 and bitField0 right after.
         */
        private Heartbeat(GeneratedMessageLite.Builder builder)
        {
            super(builder);
        }

        /**
         * Used only for the default instance.
         */
        private Heartbeat(boolean noInit)
        {
        }

        public static Heartbeat getDefaultInstance()
        {
            return defaultInstance;
        }

        /**
         * Single default of 0 for field 1.
         */
        private void initFields()
        {
            this.field1 = 0;
        }

        public boolean hasField1()
        {
            // True only after tag 8 was read or setField1 was called before building.
            return (bitField0 & 0x00000001) == 1;
        }

        public int getField1()
        {
            // 0 both when absent and when explicitly 0; hasField1 distinguishes them.
            return field1;
        }

        @Override
        public final boolean isInitialized()
        {
            byte initialized = memoizedIsInitialized;
            if (initialized != -1)
            {
                return initialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Caches the size first, then writes field 1 only when bit 1 is set; an empty Heartbeat
         * writes no bytes.
         */
        @Override
        public void writeTo(CodedOutputStream codedOutput)
                throws IOException
        {
            getSerializedSize();
            if ((bitField0 & 0x00000001) == 1)
            {
                codedOutput.d0(1, field1);
            }
        }

        /**
         * Either 0 or the single size term for field 1, cached after the first call.
         */
        @Override
        public int getSerializedSize()
        {
            int size = memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }

            size = 0;
            if ((bitField0 & 0x00000001) == 1)
            {
                size += CodedOutputStream
                        .D(1, field1);
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public ra.f_2<Heartbeat> getParserForType()
        {
            // Returns the shared static parser.
            return PARSER;
        }

        /**
         * Delegates Java serialization to the base class.
         */
        @Override
        public Object writeReplace()
        throws ObjectStreamException
                {
            return super.writeReplace();
        }

        /**
         * New builder with field 1 at 0 and its bit clear.
         */
        public static HeartbeatBuilder newBuilder()
        {
            return HeartbeatBuilder.newInstance();
        }

        @Override
        public HeartbeatBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public HeartbeatBuilder toBuilder() {
            // Builder seeded with this Heartbeat's field 1 when present.
            return newBuilder(this);
        }

        /**
         * Merges the prototype into a fresh builder, copying field 1 only when its bit is set.
         */
        public static HeartbeatBuilder newBuilder(Heartbeat prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public Heartbeat getDefaultInstanceForType() {
            return defaultInstance;

        }

        /**
         * Builder holding field 1 and its bit; both start at Java's 0 defaults, so the constructor
         * sets nothing.
         */
        public static final class HeartbeatBuilder extends GeneratedMessageLite.Builder implements HeartbeatOrBuilder
        {
            private int field1;
            private int bitField0;

            /**
             * No explicit field setup is needed because int defaults are 0.
             */
            private HeartbeatBuilder()
            {
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
            }

            private static PullProtos.Heartbeat.HeartbeatBuilder newInstance()
            {
                return new PullProtos.Heartbeat.HeartbeatBuilder();
            }

            /**
             * Clears field 1 and its bit after resetting the base builder.
             */
            @Override
            public PullProtos.Heartbeat.HeartbeatBuilder clear()
            {
                super.clear();
                this.field1 = 0;
                this.bitField0 = (this.bitField0 & ~0x00000001);
                return this;
            }

            @Override
            public PullProtos.Heartbeat.HeartbeatBuilder clone()
            {
                // New builder carrying over field 1 only if it is present.
                return newInstance().mergeFrom(buildPartial());
            }

            @Override
            public PullProtos.Heartbeat getDefaultInstanceForType()
            {
                return PullProtos.Heartbeat.getDefaultInstance();
            }

            @Override
            public Heartbeat build()
            {
                // buildPartial plus the initialization check, which always passes for Heartbeat.
                Heartbeat result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public PullProtos.Heartbeat buildPartial() {
                PullProtos.Heartbeat result = new PullProtos.Heartbeat(this);
                int from_bitField0 = bitField0;
                int to_bitField0 = 0;

                if ((from_bitField0 & 0x00000001) == 1)
                {
                    to_bitField0 |= 1;
                }

                result.field1 = field1;

                result.bitField0 = to_bitField0;

                return result;
            }

            @Override
            public final boolean isInitialized()
            {
                return true;
            }

            /**
             * Skips the default instance by identity; otherwise copies field 1 only if other has
             * it, overwriting any value here.
             */
            public PullProtos.Heartbeat.HeartbeatBuilder mergeFrom(PullProtos.Heartbeat other)
            {
                if (other == PullProtos.Heartbeat.getDefaultInstance())
                {
                    return this;
                }
                if (other.hasField1())
                {
                    this.setField1(other.getField1());
                }
                return this;
            }

            /**
             * Any int including 0 marks field 1 as present.
             */
            public PullProtos.Heartbeat.HeartbeatBuilder setField1(int value)
            {
                this.bitField0 |= 1;
                this.field1 = value;

                return this;
            }

            /**
             * Parses and merges; on failure the partly parsed Heartbeat is merged before the
             * exception propagates.
             */
            @Override
            public PullProtos.Heartbeat.HeartbeatBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                PullProtos.Heartbeat parsedMessage = null;
                try
                {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (PullProtos.Heartbeat) e.getUnfinishedMessage();
                    throw e;
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Casts to Heartbeat; other message types throw ClassCastException.
             */
            @Override
            public GeneratedMessageLite.Builder mergeFrom(
                    GeneratedMessageLite message) {
                return mergeFrom((PullProtos.Heartbeat) message);
            }

        }

    }

    /**
     * Three-int message carried in Session field 9; fields 1 and 3 use the r/Q/k set of calls
     * while field 2 uses I/d0/D, so the fields are not encoded alike.
     */
    public static final class Timeout extends
    GeneratedMessageLite
            implements TimeoutOrBuilder
    {

        /**
         * Parser building a Timeout via the stream constructor.
         */
        public static ra.f_2<Timeout> PARSER = new AbstractParser()
        {
            @Override
            public Timeout parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new Timeout(input, extensionRegistry);
            }
        };
        /**
         * Sentinel empty Timeout, used by Session.mergeTimeout and the builder's mergeFrom
         * identity checks.
         */
        private static final Timeout defaultInstance = new Timeout(true);
        /**
         * Bits 1, 2 and 4 mark fields 1, 2 and 3; the builder uses the same positions.
         */
        private int bitField0;
        private int field1;
        private int field2;
        private int field3;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        static {
            defaultInstance.initFields();
        }

        /**
         * Tags 8, 16 and 24 are fields 1, 2 and 3 with wire type 0 (n*8+0). Each field keeps its
         * last value if repeated; other tags go to parseUnknownField.
         */
        private Timeout(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {

            initFields();

            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.H();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            bitField0 |= 1;
                            // Field 1 read with input.r, matching Q in writeTo.
                            field1 = input.r();
                            break;
                        case 16:
                            bitField0 |= 2;
                            // Field 2 read with input.I, matching d0 in writeTo, unlike fields 1
                            // and 3.
                            field2 = input.I();
                            break;
                        case 24:
                            bitField0 |= 4;
                            field3 = input.r();
                            break;
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag))
                            {
                                done = true;
                            }
                            break;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Partial Timeout attached for the builder to merge.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                // Plain I/O errors converted to the protobuf exception with the partial message.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on every exit path.
                makeExtensionsImmutable();
            }
        }

        /**
         * Used only by buildPartial.
         */
        private Timeout(GeneratedMessageLite.Builder builder)
        {
            super(builder);
        }

        /**
         * Used only for the default instance.
         */
        private Timeout(boolean noInit)
        {
        }

        public static Timeout getDefaultInstance()
        {
            return defaultInstance;
        }

        /**
         * All three fields default to 0.
         */
        private void initFields() {
            field1 = 0;
            field2 = 0;
            field3 = 0;
        }

        public boolean hasField1()
        {
            // Tests bit 1 for field 1.
            return (bitField0 & 0x00000001) == 1;
        }

        public int getField1()
        {
            return field1;
        }

        public boolean hasField2()
        {
            // Tests bit 2 for field 2.
            return (bitField0 & 0x00000002) == 2;
        }

        public int getField2()
        {
            return field2;
        }

        public boolean hasField3()
        {
            // Tests bit 4 for field 3.
            return (bitField0 & 0x00000004) == 4;
        }

        public int getField3()
        {
            return field3;
        }

        @Override
        public final boolean isInitialized()
        {
            byte initialized = memoizedIsInitialized;
            if (initialized != -1)
            {
                return initialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Caches the size, then writes fields 1, 2, 3 in order where present, each with the write
         * call paired with its read call.
         */
        @Override
        public void writeTo(CodedOutputStream codedOutput) throws IOException
        {
            getSerializedSize();
            if ((bitField0 & 0x00000001) == 1)
            {
                codedOutput.Q(1, field1);
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                codedOutput.d0(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                codedOutput.Q(3, field3);
            }
        }

        /**
         * Sums k, D and k terms for present fields 1, 2 and 3 and caches the total; no bits set
         * gives 0.
         */
        @Override
        public int getSerializedSize()
        {
            int size = memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }

            size = 0;
            if ((bitField0 & 0x00000001) == 1)
            {
                size += CodedOutputStream.k(1, field1);
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                size += CodedOutputStream
                        .D(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                size += CodedOutputStream
                        .k(3, field3);
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public ra.f_2<Timeout> getParserForType()
        {
            // Returns the shared static parser.
            return PARSER;
        }

        @Override
        public Object writeReplace()
                throws

                ObjectStreamException
        {
            return super.writeReplace();
        }

        /**
         * New builder with all three fields at 0 and no bits set.
         */
        public static PullProtos.Timeout.TimeoutBuilder newBuilder()
        {
            return PullProtos.Timeout.TimeoutBuilder.newInstance();
        }

        @Override
        public PullProtos.Timeout.TimeoutBuilder newBuilderForType()
        {
            return newBuilder();
        }

        @Override
        public PullProtos.Timeout.TimeoutBuilder toBuilder()
        {
            // Builder seeded with this Timeout's present fields.
            return newBuilder(this);
        }

        /**
         * Copies the prototype's present fields into a fresh builder.
         */
        public static PullProtos.Timeout.TimeoutBuilder newBuilder(Timeout prototype)
        {
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public Timeout getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Builder with the same bit layout as the message; ints start at Java's 0 defaults.
         */
        public static final class TimeoutBuilder extends
        GeneratedMessageLite.Builder implements TimeoutOrBuilder {

            private int field1;
            private int field2;
            private int field3;
            private int bitField0;

            /**
             * Nothing but the empty hook, since every field is an int.
             */
            private TimeoutBuilder()
            {
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
            }

            private static PullProtos.Timeout.TimeoutBuilder newInstance()
            {
                return new PullProtos.Timeout.TimeoutBuilder();
            }

            /**
             * The masks 0xFFFFFFFE, 0xFFFFFFFD and 0xFFFFFFFB clear bits 1, 2 and 4, one per
             * field.
             */
            @Override
            public PullProtos.Timeout.TimeoutBuilder clear()
            {
                super.clear();
                this.field1 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFE);
                this.field2 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFD);
                this.field3 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFB);
                return this;
            }

            @Override
            public PullProtos.Timeout.TimeoutBuilder clone()
            {
                // Snapshot-and-merge copy of present fields only.
                return newInstance().mergeFrom(buildPartial());
            }

            @Override
            public Timeout getDefaultInstanceForType()
            {
                return Timeout.getDefaultInstance();
            }

            @Override
            public Timeout build()
            {
                // Never throws for Timeout, as isInitialized always returns true.
                Timeout result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public Timeout buildPartial()
            {
                Timeout result = new Timeout(this);
                int from_bitField0 = bitField0;
                int to_bitField0 = 0;

                if ((from_bitField0 & 0x00000001) == 1)
                {
                    to_bitField0 |= 1;
                }

                result.field1 = field1;

                if ((from_bitField0 & 0x00000002) == 2)
                {
                    to_bitField0 |= 2;
                }

                result.field2 = field2;

                if ((from_bitField0 & 0x00000004) == 4)
                {
                    to_bitField0 |= 4;
                }

                result.field3 = field3;

                result.bitField0 = to_bitField0;

                return result;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Skips the default instance; otherwise each present field in other overwrites the
             * value here through its setter, which also sets the bit.
             */
            public PullProtos.Timeout.TimeoutBuilder mergeFrom(PullProtos.Timeout other)
            {
                if (other == PullProtos.Timeout.getDefaultInstance())
                {
                    return this;
                }
                if (other.hasField1())
                {
                    this.setField1(other.getField1());
                }
                if (other.hasField2())
                {
                    this.setField2(other.getField2());
                }
                if (other.hasField3())
                {
                    this.setField3(other.getField3());
                }

                return this;
            }

            /**
             * Sets bit 4 for field 3.
             */
            public PullProtos.Timeout.TimeoutBuilder setField3(int value)
            {
                this.bitField0 |= 4;
                this.field3 = value;
                return this;
            }

            /**
             * Parses and merges; on a protobuf error the partly parsed Timeout is merged in
             * finally before the exception leaves.
             */
            @Override
            public PullProtos.Timeout.TimeoutBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                PullProtos.Timeout parsedMessage = null;
                try
                {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (PullProtos.Timeout) e.getUnfinishedMessage();
                    throw e;
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Casts to Timeout; other types throw ClassCastException.
             */
            @Override
            public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                return mergeFrom((PullProtos.Timeout) message);
            }

            /**
             * Sets bit 1 for field 1.
             */
            public PullProtos.Timeout.TimeoutBuilder setField1(int value)
            {
                this.bitField0 |= 1;
                this.field1 = value;
                return this;
            }

            /**
             * Sets bit 2 for field 2.
             */
            public PullProtos.Timeout.TimeoutBuilder setField2(int value)
            {
                this.bitField0 |= 2;

                this.field2 = value;
                return this;
            }

        }
    }


    /**
     * Message with ints in fields 1, 2, 3, 5, 6 and 9, a repeated string list in field 4 (names),
     * repeated Message2 entries in field 7 (messages) and a string in field 8. The repeated fields
     * have no presence bits in the message, so its bits are packed: field5 8, field6 16, field8
     * 32, field9 64, while the builder keeps wider bits.
     */
    public static final class Response2 extends
    GeneratedMessageLite
            implements ResponseOrBuilder
    {
        /**
         * Parser building a Response2 via the stream constructor; Session uses it to read field 8.
         */
        public static ra.f_2<Response2> PARSER = new AbstractParser()
        {
            @Override
            public Response2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new Response2(input, extensionRegistry);
            }
        };
        /**
         * Sentinel empty Response2; initFields gives it the shared empty names value ra.c.b and an
         * empty messages list.
         */
        private static final Response2 defaultInstance = new Response2(true);

        static {
            defaultInstance.initFields();
        }

        /**
         * Stream constructor. Tags: 8, 16, 24 are fields 1 to 3; 34 is names (4*8+2); 40 and 48
         * are fields 5 and 6; 58 is messages (7*8+2); 66 is field 8; 72 is field 9. Every 34 or 58
         * tag adds one element, so repeated entries accumulate instead of overwriting.
         */
        private Response2(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            initFields();

            // Local flags, separate from bitField0, recording whether names (bit 8) or messages
            // (bit 64) has been replaced by a fresh list; they reuse numbers bitField0 uses for
            // other fields without conflict because they never touch it.
            int mutable_bitField0_ = 0;
            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.H();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0 |= 1;
                            this.field1 = input.I();
                            break;
                        case 16:
                            // Field 2 uses input.r, paired with Q and k, unlike field 1's I.
                            this.bitField0 |= 2;
                            this.field2 = input.r();
                            break;
                        case 24:
                            this.bitField0 |= 4;
                            this.field3 = input.r();
                            break;
                        case 34:
                            // On the first field-4 tag the shared default from initFields is
                            // replaced by a new ra.c, so the default instance's value is never
                            // modified.
                            if ((mutable_bitField0_ & 0x00000008) != 8)
                            {
                                this.names = new ra.c();
                                mutable_bitField0_ |= 8;
                            }
                            // Each occurrence's bytes go to names.a; conversion to String is left
                            // to the names object.
                            this.names.a(input.readBytes());
                            break;
                        case 40:
                            // Field 5 takes message bit 8 because field 4, being repeated, has no
                            // bit.
                            this.bitField0 |= 8;
                            this.field5 = input.I();
                            break;
                        case 48:
                            this.bitField0 |= 16;
                            this.field6 = input.r();
                            break;
                        case 58:
                            // First field-7 tag swaps the immutable empty list for a new ArrayList
                            // before adding.
                            if ((mutable_bitField0_ & 0x00000040) != 64)
                            {
                                this.messages = new ArrayList<>();
                                mutable_bitField0_ |= 64;
                            }
                            // Each element is parsed with Message2.PARSER, so Message2's own rules
                            // decide what each entry holds.
                            this.messages.add(input.readMessage(Message2.PARSER, extensionRegistry));
                            break;
                        case 66:
                            // Field 8 stored as a ByteString; getField8 decodes it when asked.
                            this.bitField0 |= 32;
                            this.field8 = input.readBytes();
                            break;
                        case 72:
                            // Field 9 takes message bit 64, the seventh singular field.
                            this.bitField0 |= 64;
                            this.field9 = input.r();
                            break;
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag))
                            {
                                done = true;
                            }
                            break;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on success and on failure, so even a partial message exposes names through
                // an ra.g_2 wrapper rather than the list that was filled during parsing.
                if ((mutable_bitField0_ & 0x00000008) == 8)
                {
                    this.names = new ra.g_2(this.names);
                }
                // Messages list frozen with unmodifiableList; callers of getMessagesList cannot
                // add to it.
                if ((mutable_bitField0_ & 0x00000040) == 64)
                {
                    this.messages = Collections.unmodifiableList(this.messages);
                }
                // Runs last on every exit path.
                makeExtensionsImmutable();
            }
        }

        /**
         * Used by buildPartial, which assigns every field, both lists and the packed bits.
         */
        private Response2(GeneratedMessageLite.Builder builder)
        {
            super(builder);
        }

        /**
         * Used only for the default instance.
         */
        private Response2(boolean noInit)
        {
        }

        public static Response2 getDefaultInstance()
        {
            return defaultInstance;
        }

        /**
         * Defaults: zeros, the shared ra.c.b for names, an immutable empty list for messages, and
         * "" for field 8.
         */
        private void initFields() {
            field1 = 0;
            field2 = 0;
            field3 = 0;
            names = ra.c.b;
            field5 = 0;
            field6 = 0;
            messages = Collections.emptyList();
            field8 = "";
            field9 = 0;
        }

        public boolean hasField1() {
            // Bit 1 marks field 1.
            return (bitField0 & 0x00000001) == 1;
        }

        public int getField1() {
            return field1;
        }

        public boolean hasField2() {
            // Bit 2 marks field 2.
            return (bitField0 & 0x00000002) == 2;
        }

        public int getField2() {
            return field2;
        }

        public boolean hasField3() {
            // Bit 4 marks field 3.
            return (bitField0 & 0x00000004) == 4;
        }

        public int getField3() {
            return field3;
        }

        /**
         * Returns the stored list itself; empty when no field-4 tag appeared, and the ra.g_2
         * wrapper after parsing elements.
         */
        public List<String> getNamesList()
        {
            return names;
        }

        public boolean hasField5()
        {
            // Message bit 8 for field 5, though the builder's setField5 sets 16; buildPartial
            // converts between them.
            return (bitField0 & 0x00000008) == 8;
        }

        public int getField5()
        {
            return field5;
        }

        public boolean hasField6()
        {
            // Message bit 16 for field 6 (builder bit 32).
            return (bitField0 & 0x00000010) == 16;
        }

        public int getField6()
        {
            return field6;
        }

        /**
         * Unmodifiable or empty list; no has method exists because presence of a repeated field is
         * just whether the list is empty.
         */
        public List<Message2> getMessagesList()
        {
            return messages;
        }

        public boolean hasField8()
        {
            // Message bit 32 for field 8 (builder bit 128).
            return (bitField0 & 0x00000020) == 32;
        }

        /**
         * Returns field 8 as a String: a String is returned as is; a ByteString is decoded as
         * UTF-8, and the result replaces it only when bs.g() returns true, otherwise the decode is
         * redone on each call.
         */
        public String getField8()
        {
            Object ref = field8;
            if (ref instanceof String)
            {
                return (String) ref;
            }

            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.g()) {
                field8 = s;
            }
            return s;
        }

        /**
         * Opposite conversion: a String is UTF-8 encoded once and cached; writeTo and
         * getSerializedSize use this accessor.
         */
        public ByteString getField8Bytes() {
            Object ref = field8;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                field8 = b;
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField9()
        {
            // Message bit 64 for field 9 (builder bit 256).
            return (bitField0 & 0x00000040) == 64;
        }

        public int getField9()
        {
            return field9;
        }

        @Override
        public final boolean isInitialized()
        {
            byte initialized = memoizedIsInitialized;
            if (initialized != -1)
            {
                return initialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes singular fields where present and repeated fields element by element, all in
         * field-number order: 1, 2, 3, each name as field 4, 5, 6, each message as field 7, then 8
         * and 9. Empty lists write nothing for their field.
         */
        @Override
        public void writeTo(CodedOutputStream codedOutput) throws IOException
        {
            getSerializedSize();
            if ((bitField0 & 0x00000001) == 1)
            {
                codedOutput.d0(1, field1);
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                codedOutput.Q(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                codedOutput.Q(3, field3);
            }
            for (int i1 = 0; i1 < names.size(); i1++)
            {
                // Every name is written as its own field-4 entry, in list order.
                codedOutput.O(4, names.getByteString(i1));
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                codedOutput.d0(5, field5);
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                codedOutput.Q(6, field6);
            }
            for (int i1 = 0; i1 < messages.size(); i1++) {
                (codedOutput).U(7, messages.get(i1));
            }
            if ((bitField0 & 0x00000020) == 32) {
                (codedOutput).O(8, getField8Bytes());
            }
            if ((bitField0 & 0x00000040) == 64) {
                (codedOutput).Q(9, field9);
            }
        }

        /**
         * Cached size sum in the same order as writeTo; repeated fields add one term per element.
         * Example: only names ["ab"] gives computeBytesSizeNoTag of 3 (one length byte plus two
         * content bytes) plus one tag byte, so 4.
         */
        @Override
        public int getSerializedSize()
        {
            int size = memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }

            size = 0;
            if ((bitField0 & 0x00000001) == 1)
            {
                size += CodedOutputStream
                        .D(1, field1);
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                size += CodedOutputStream
                        .k(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                size += CodedOutputStream
                        .k(3, field3);
            }
            {
                // Tag 34 for field 4 is below 128 and so takes a single byte, which is why element
                // count times one is added for the tags after the bytes below are counted without
                // tags.
                int dataSize = 0;
                for (int i1 = 0; i1 < names.size(); i1++)
                {
                    dataSize += CodedOutputStream
                            .computeBytesSizeNoTag(names.getByteString(i1));
                }
                size += dataSize;
                // one tag byte per element
                size += 1 * getNamesList().size();
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                size += CodedOutputStream
                        .D(5, field5);
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                size += CodedOutputStream
                        .k(6, field6);
            }
            // Each message element gets its own s term, the size counterpart of U in writeTo.
            for (int i1 = 0; i1 < messages.size(); i1++)
            {
                size += CodedOutputStream
                        .s(
                                7, messages.get(i1));
            }
            if ((bitField0 & 0x00000020) == 32)
            {
                size += CodedOutputStream
                        .c(8, getField8Bytes());
            }
            if ((bitField0 & 0x00000040) == 64)
            {
                size += CodedOutputStream
                        .k(9, field9);
            }
            // Cached for later calls; parents that embed this message reuse it.
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public ra.f_2<Response2> getParserForType()
        {
            // Returns the shared static parser.
            return PARSER;
        }

        @Override
        public Object writeReplace() throws ObjectStreamException
        {
            // Delegates Java serialization to the base class.
            return super.writeReplace();
        }

        public static ResponseBuilder newBuilder()
        {
            // New builder with empty lists, "" for field 8 and no bits.
            return PullProtos.Response2.ResponseBuilder.newInstance();
        }

        public static ResponseBuilder newBuilder(Response2 prototype)
        {
            // Copies present scalars and any non-empty lists from the prototype into a fresh
            // builder.
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public ResponseBuilder newBuilderForType()
        {
            return newBuilder();
        }

        @Override
        public ResponseBuilder toBuilder()
        {
            // Builder seeded with this message; its lists start shared with this message until a
            // builder change copies them.
            return newBuilder(this);
        }

        @Override
        public Response2 getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        /**
         * Message-side bits for the seven singular fields: 1, 2, 4 for fields 1 to 3, then 8, 16,
         * 32, 64 for fields 5, 6, 8, 9.
         */
        private int bitField0;
        private int field1;
        private int field2;
        private int field3;
        /**
         * Typed ra.d_2, which lets it hold ra.c.b, a parsed ra.c, or an ra.g_2 wrapper.
         */
        private ra.d_2 names;
        private int field5;
        private int field6;
        /**
         * Either an immutable empty list, an unmodifiable wrapper after parsing, or a list shared
         * from a builder through buildPartial.
         */
        private List<PullProtos.Message2> messages;
        private Object field8;
        private int field9;
        /**
         * -1 until isInitialized first runs, then 1.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * -1 until getSerializedSize first runs, then the cached byte count.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Builder whose bitField0 uses one bit per field in field order: 1, 2, 4 for fields 1 to
         * 3, 8 for names, 16 and 32 for fields 5 and 6, 64 for messages, 128 and 256 for fields 8
         * and 9. The names and messages bits mean the builder owns a private mutable copy of that
         * list, not that the field is present.
         */
        public static final class ResponseBuilder extends GeneratedMessageLite.Builder implements ResponseOrBuilder
        {
            private int bitField0;
            private int field1;
            private int field2;
            private int field3;
            private ra.d_2 names;
            private int field5;
            private int field6;
            private List<Message2> messages;
            private Object field8;
            private int field9;

            /**
             * Starts with the shared empty names value and an immutable empty list; both are
             * copied on first change through the ensure methods.
             */
            private ResponseBuilder() {
                this.names = ra.c.b;

                this.messages = Collections.emptyList();
                this.field8 = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
            }

            private static PullProtos.Response2.ResponseBuilder newInstance() {
                return new PullProtos.Response2.ResponseBuilder();
            }

            /**
             * Copy-on-write for names: while bit 8 is clear the list may be shared with a message
             * or with ra.c.b, so it is copied into a new ra.c before any change and bit 8 is set.
             */
            private void ensureNamesIsMutable() {
                if ((bitField0 & 0x00000008) != 8) {
                    names = new ra.c(
                            names);
                    bitField0 |= 0x00000008;
                }
            }

            /**
             * Copy-on-write for messages under bit 64, copying into a new ArrayList so a shared or
             * unmodifiable list is never changed in place.
             */
            private void ensureMessagesIsMutable() {
                if ((bitField0 & 0x00000040) != 64) {
                    messages = new ArrayList<Message2>(
                            messages);
                    bitField0 |= 0x00000040;
                }
            }

            /**
             * Resets every field and clears all nine builder bits, including the two
             * list-ownership bits 8 and 64, so the empty defaults are treated as shared again.
             */
            @Override
            public PullProtos.Response2.ResponseBuilder clear() {
                super.clear();
                this.field1 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFE);
                this.field2 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFD);
                this.field3 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFB);
                this.names = ra.c.b;
                this.bitField0 = (this.bitField0 & 0xFFFFFFF7);
                this.field5 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFEF);
                this.field6 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFDF);
                this.messages = Collections.emptyList();
                this.bitField0 = (this.bitField0 & 0xFFFFFFBF);
                this.field8 = "";
                this.bitField0 = (this.bitField0 & 0xFFFFFF7F);
                this.field9 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFEFF);
                return this;
            }

            @Override
            public PullProtos.Response2.ResponseBuilder clone() {
                // Snapshot-and-merge: the new builder starts sharing the snapshot's lists until it
                // changes them.
                return newInstance().mergeFrom(buildPartial());
            }

            @Override
            public Response2 getDefaultInstanceForType() {
                return Response2.getDefaultInstance();
            }

            @Override
            public Response2 build()
            {
                // Never throws for Response2, as isInitialized always returns true.
                Response2 result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public Response2 buildPartial() {
                Response2 result = new Response2(this);
                int from_bitField0 = bitField0;
                int to_bitField0 = 0;

                if ((from_bitField0 & 0x00000001) == 1) {
                    to_bitField0 |= 1;
                }
                result.field1 = field1;

                if ((from_bitField0 & 0x00000002) == 2) {
                    to_bitField0 |= 2;
                }
                result.field2 = field2;

                if ((from_bitField0 & 0x00000004) == 4) {
                    to_bitField0 |= 4;
                }
                result.field3 = field3;

                // When the builder owns names, it wraps the list in ra.g_2 and clears bit 8, so
                // the result and the builder share the wrapped list and the builder's next change
                // makes a fresh copy instead of altering the built message.
                if ((bitField0 & 0x00000008) == 8) {
                    names = new ra.g_2(names);
                    bitField0 = (bitField0 & 0xFFFFFFF7);
                }
                result.names = names;

                if ((from_bitField0 & 0x00000010) == 16) {
                    // Builder bit 16 for field 5 becomes message bit 8.
                    to_bitField0 |= 8;
                }
                result.field5 = field5;

                if ((from_bitField0 & 0x00000020) == 32) {
                    // Builder bit 32 for field 6 becomes message bit 16.
                    to_bitField0 |= 16;
                }
                result.field6 = field6;

                // Same hand-off for messages: freeze it with unmodifiableList, clear bit 64, and
                // share it with the result.
                if ((bitField0 & 0x00000040) == 64) {
                    messages = Collections.unmodifiableList(messages);
                    bitField0 = (bitField0 & 0xFFFFFFBF);
                }
                result.messages = messages;

                if ((from_bitField0 & 0x00000080) == 128) {
                    // Builder bit 128 for field 8 becomes message bit 32.
                    to_bitField0 |= 32;
                }
                result.field8 = field8;

                if ((from_bitField0 & 0x00000100) == 256) {
                    // Builder bit 256 for field 9 becomes message bit 64.
                    to_bitField0 |= 64;
                }
                result.field9 = field9;

                result.bitField0 = to_bitField0;

                return result;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Skips the default instance; present scalars from other overwrite values here. Lists
             * are appended: if this builder's list is empty it adopts other's list by reference
             * and clears its ownership bit, otherwise it makes its own copy and adds other's
             * elements. Example: ["a"] merged with ["b","c"] gives ["a","b","c"].
             */
            public PullProtos.Response2.ResponseBuilder mergeFrom(PullProtos.Response2 other) {
                if (other == Response2.getDefaultInstance()) {
                    return this;
                }

                if (other.hasField1()) {
                    setField1(other.getField1());
                }
                if (other.hasField2()) {
                    setField2(other.getField2());
                }
                if (other.hasField3()) {
                    setField3(other.getField3());
                }

                if (!other.names.isEmpty()) {
                    if (names.isEmpty()) {
                        // Sharing other's list is only acceptable because the cleared bit forces
                        // ensureNamesIsMutable to copy before any later change.
                        names = other.names;
                        bitField0 = (bitField0 & 0xFFFFFFF7);
                    } else {
                        ensureNamesIsMutable();
                        names.addAll(
                                other.names);
                    }
                }
                if (other.hasField5()) {
                    setField5(other.getField5());
                }
                if (other.hasField6()) {
                    setField6(other.getField6());
                }

                if (!other.messages.isEmpty()) {
                    if (messages.isEmpty()) {
                        // Same adopt-by-reference rule for messages, guarded by clearing bit 64.
                        messages = other.messages;
                        bitField0 = (bitField0 & 0xFFFFFFBF);
                    } else {
                        ensureMessagesIsMutable();
                        messages.addAll(
                                other.messages);
                    }
                }
                if (other.hasField8()) {
                    // Builder bit 128 for field 8, set directly because there is no setter, and
                    // other.field8 is copied raw so a ByteString stays undecoded.
                    this.bitField0 |= 128;
                    this.field8 = other.field8;
                }
                if (other.hasField9()) {
                    setField9(other.getField9());
                }
                return this;
            }

            /**
             * Builder bit 1 for field 1.
             */
            public PullProtos.Response2.ResponseBuilder setField1(int value) {
                this.bitField0 |= 1;
                this.field1 = value;
                return this;
            }

            /**
             * Builder bit 2 for field 2.
             */
            public PullProtos.Response2.ResponseBuilder setField2(int value) {
                this.bitField0 |= 2;
                this.field2 = value;
                return this;
            }

            /**
             * Builder bit 4 for field 3.
             */
            public PullProtos.Response2.ResponseBuilder setField3(int value) {
                this.bitField0 |= 4;
                this.field3 = value;
                return this;
            }

            /**
             * Builder bit 16, not the message's 8, because the builder keeps bit 8 for names.
             */
            public PullProtos.Response2.ResponseBuilder setField5(int value) {
                this.bitField0 |= 16;
                this.field5 = value;
                return this;
            }

            /**
             * Builder bit 32 for field 6; buildPartial maps it to message bit 16.
             */
            public PullProtos.Response2.ResponseBuilder setField6(int value) {
                this.bitField0 |= 32;
                this.field6 = value;
                return this;
            }

            /**
             * Builder bit 256 for field 9; buildPartial maps it to message bit 64.
             */
            public PullProtos.Response2.ResponseBuilder setField9(int value) {
                this.bitField0 |= 256;
                this.field9 = value;
                return this;
            }

            /**
             * Parses and merges; lists from a partly parsed message are appended through mergeFrom
             * before the exception propagates.
             */
            @Override
            public PullProtos.Response2.ResponseBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PullProtos.Response2 parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PullProtos.Response2) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Casts to Response2; other types throw ClassCastException.
             */
            @Override
            public GeneratedMessageLite.Builder mergeFrom(
                    GeneratedMessageLite message) {
                return mergeFrom((PullProtos.Response2) message);
            }

        }
    }


    /**
     * Element type of Response2's repeated field 7: a string in field 1 and ints in fields 2 to 6,
     * with presence bits 1 to 32 in field order in both message and builder.
     */
    public static final class Message2 extends
    GeneratedMessageLite
            implements MessageOrBuilder {
        /**
         * Parser Response2 uses for each field-7 element, through its readMessage call.
         */
        public static ra.f_2<Message2> PARSER = new AbstractParser()
        {
            @Override
            public Message2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new Message2(input, extensionRegistry);
            }
        };
        /**
         * Sentinel empty Message2 used for identity checks in the builder's mergeFrom.
         */
        private static final Message2 defaultInstance = new Message2(true);

        static {
            defaultInstance.initFields();
        }

        /**
         * Bits 1, 2, 4, 8, 16, 32 for fields 1 to 6.
         */
        private int bitField0;
        /**
         * String or ByteString; getField1 and getField1Bytes convert between them and cache the
         * result.
         */
        private Object field1;
        private int field2;
        private int field3;
        private int field4;
        private int field5;
        private int field6;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        /**
         * Tags: 10 is field 1 (1*8+2); 16, 24, 32, 40, 48 are fields 2 to 6 (n*8+0). Field 4 alone
         * is read with input.I; the others use input.r. Last value wins for repeated tags.
         */
        private Message2(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException
        {
            initFields();

            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.H();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 10:
                        {
                            bitField0 |= 1;
                            field1 = input.readBytes();
                            break;
                        }
                        case 16:
                        {
                            bitField0 |= 2;
                            field2 = input.r();
                            break;
                        }
                        case 24:
                        {
                            bitField0 |= 4;
                            field3 = input.r();
                            break;
                        }
                        case 32:
                        {
                            bitField0 |= 8;
                            // Field 4 uses the I/d0/D set, unlike its neighbours.
                            field4 = input.I();
                            break;
                        }
                        case 40:
                        {
                            bitField0 |= 16;
                            field5 = input.r();
                            break;
                        }
                        case 48:
                        {
                            bitField0 |= 32;
                            field6 = input.r();
                            break;
                        }
                        default:
                        {
                            if (!parseUnknownField(input, extensionRegistry, tag))
                            {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Partial Message2 attached for the builder's merge.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                // Plain I/O errors converted to the protobuf exception with the partial message.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on every exit path.
                makeExtensionsImmutable();
            }
        }

        /**
         * Used only by buildPartial.
         */
        private Message2(GeneratedMessageLite.Builder builder)
        {
            super(builder);
        }

        /**
         * Used only for the default instance.
         */
        private Message2(boolean noInit)
        {
        }

        public static Message2 getDefaultInstance()
        {
            return defaultInstance;
        }

        /**
         * Defaults: "" for field 1 and 0 for the five ints.
         */
        private void initFields()
        {
            field1 = "";
            field2 = 0;
            field3 = 0;
            field4 = 0;
            field5 = 0;
            field6 = 0;
        }

        public boolean hasField1()
        {
            // Bit 1 for field 1.
            return (bitField0 & 0x00000001) == 1;
        }

        /**
         * Decodes a ByteString as UTF-8 and caches the String only when bs.g() returns true; a
         * String is returned directly.
         */
        public String getField1() {
            Object ref = field1;
            if (ref instanceof String) {
                return (String) ref;
            }

            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.g()) {
                field1 = s;
            }
            return s;
        }

        /**
         * Encodes a String as UTF-8 once and caches the ByteString; used by writeTo and the size
         * count.
         */
        public ByteString getField1Bytes() {
            Object ref = field1;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                field1 = b;
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField2() {
            // Bit 2 for field 2.
            return (bitField0 & 0x00000002) == 2;
        }

        public int getField2() {
            return field2;
        }

        public boolean hasField3() {
            // Bit 4 for field 3.
            return (bitField0 & 0x00000004) == 4;
        }

        public int getField3() {
            return field3;
        }

        public boolean hasField4() {
            // Bit 8 for field 4.
            return (bitField0 & 0x00000008) == 8;
        }

        public int getField4() {
            return field4;
        }

        public boolean hasField5() {
            // Bit 16 for field 5.
            return (bitField0 & 0x00000010) == 16;
        }

        public int getField5() {
            return field5;
        }

        public boolean hasField6()
        {
            // Bit 32 for field 6.
            return (bitField0 & 0x00000020) == 32;
        }

        public int getField6()
        {
            return field6;
        }

        @Override
        public final boolean isInitialized() {
            byte initialized = memoizedIsInitialized;
            if (initialized != -1) {
                return initialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Caches the size, then writes present fields 1 to 6 in order, field 4 with d0 and the
         * others with Q or O.
         */
        @Override
        public void writeTo(CodedOutputStream codedOutput) throws IOException
        {
            getSerializedSize();
            if ((bitField0 & 0x00000001) == 1) {
                codedOutput.O(1, getField1Bytes());
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                codedOutput.Q(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                codedOutput.Q(3, field3);
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                codedOutput.d0(4, field4);
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                codedOutput.Q(5, field5);
            }
            if ((bitField0 & 0x00000020) == 32)
            {
                codedOutput.Q(6, field6);
            }
        }

        /**
         * Cached sum of present fields' size terms, in the same order as writeTo; an empty
         * Message2 gives 0, yet as a field-7 element its tag and length still count in Response2.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if ((bitField0 & 0x00000001) == 1) {
                size += CodedOutputStream.c(1, getField1Bytes());
            }
            if ((bitField0 & 0x00000002) == 2) {
                size += CodedOutputStream
                        .k(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4) {
                size += CodedOutputStream
                        .k(3, field3);
            }
            if ((bitField0 & 0x00000008) == 8) {
                size += CodedOutputStream
                        .D(4, field4);
            }
            if ((bitField0 & 0x00000010) == 16) {
                size += CodedOutputStream
                        .k(5, field5);
            }
            if ((bitField0 & 0x00000020) == 32) {
                size += CodedOutputStream
                        .k(6, field6);
            }
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public ra.f_2<Message2> getParserForType() {
            // Returns the shared static parser.
            return PARSER;
        }

        @Override
        public Object writeReplace()
                throws ObjectStreamException {
            // Delegates Java serialization to the base class.
            return super.writeReplace();
        }

        public static MessageBuilder newBuilder()
        {
            // New builder with "" for field 1 and no bits.
            return MessageBuilder.newInstance();
        }

        public static MessageBuilder newBuilder(Message2 prototype)
        {
            // Copies the prototype's present fields into a fresh builder.
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public MessageBuilder newBuilderForType()
        {
            return newBuilder();
        }

        @Override
        public MessageBuilder toBuilder()
        {
            // Builder seeded with this message's present fields.
            return newBuilder(this);
        }

        @Override
        public Message2 getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        /**
         * Builder with the same bit layout as the message, so buildPartial copies bits without
         * shifting.
         */
        public static final class MessageBuilder extends GeneratedMessageLite.Builder implements MessageOrBuilder
        {
            private int bitField0;
            private Object field1;
            private int field2;
            private int field3;
            private int field4;
            private int field5;
            private int field6;

            /**
             * Only field 1 needs an explicit default; the ints start at 0.
             */
            private MessageBuilder()
            {
                this.field1 = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
            }

            private static PullProtos.Message2.MessageBuilder newInstance()
            {
                return new PullProtos.Message2.MessageBuilder();
            }

            /**
             * Resets all six fields and clears bits 1 through 32.
             */
            @Override
            public PullProtos.Message2.MessageBuilder clear()
            {
                super.clear();
                this.field1 = "";
                this.bitField0 = (this.bitField0 & 0xFFFFFFFE);
                this.field2 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFD);
                this.field3 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFB);
                this.field4 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFF7);
                this.field5 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFEF);
                this.field6 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFDF);
                return this;
            }

            @Override
            public PullProtos.Message2.MessageBuilder clone()
            {
                // Snapshot-and-merge copy of present fields only.
                return newInstance().mergeFrom(buildPartial());
            }

            @Override
            public PullProtos.Message2 getDefaultInstanceForType()
            {
                return PullProtos.Message2.getDefaultInstance();
            }

            @Override
            public Message2 build()
            {
                // Never throws for Message2, as isInitialized always returns true.
                Message2 result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public Message2 buildPartial()
            {
                Message2 result = new Message2(this);
                int from_bitField0 = bitField0;
                int to_bitField0 = 0;

                if ((from_bitField0 & 0x00000001) == 1)
                {
                    to_bitField0 |= 1;
                }

                result.field1 = field1;

                if ((from_bitField0 & 0x00000002) == 2)
                {
                    to_bitField0 |= 2;
                }

                result.field2 = field2;

                if ((from_bitField0 & 0x00000004) == 4)
                {
                    to_bitField0 |= 4;
                }

                result.field3 = field3;

                if ((from_bitField0 & 0x00000008) == 8)
                {
                    to_bitField0 |= 8;
                }

                result.field4 = field4;

                if ((from_bitField0 & 0x00000010) == 16)
                {
                    to_bitField0 |= 16;
                }

                result.field5 = field5;

                if ((from_bitField0 & 0x00000020) == 32)
                {
                    to_bitField0 |= 32;
                }

                result.field6 = field6;

                result.bitField0 = to_bitField0;

                return result;
            }

            @Override
            public final boolean isInitialized()
            {
                return true;
            }

            /**
             * Skips the default instance; present fields in other overwrite values here. Field 1
             * is copied raw with bit 1 set directly, since no setter for it exists.
             */
            public PullProtos.Message2.MessageBuilder mergeFrom(PullProtos.Message2 other)
            {
                if (other == PullProtos.Message2.getDefaultInstance())
                {
                    return this;
                }
                if (other.hasField1())
                {
                    this.bitField0 |= 1;
                    this.field1 = other.field1;
                }
                if (other.hasField2())
                {
                    setField2(other.getField2());
                }
                if (other.hasField3())
                {
                    setField3(other.getField3());
                }
                if (other.hasField4())
                {
                    setField4(other.getField4());
                }
                if (other.hasField5())
                {
                    setField5(other.getField5());
                }
                if (other.hasField6())
                {
                    setField6(other.getField6());
                }

                return this;
            }

            /**
             * Bit 2 for field 2.
             */
            public PullProtos.Message2.MessageBuilder setField2(int value)
            {
                this.bitField0 |= 2;
                this.field2 = value;
                return this;
            }

            /**
             * Bit 4 for field 3.
             */
            public PullProtos.Message2.MessageBuilder setField3(int value)
            {
                this.bitField0 |= 4;
                this.field3 = value;
                return this;
            }

            /**
             * Bit 8 for field 4.
             */
            public PullProtos.Message2.MessageBuilder setField4(int value)
            {
                this.bitField0 |= 8;
                this.field4 = value;
                return this;
            }

            /**
             * Bit 16 for field 5.
             */
            public PullProtos.Message2.MessageBuilder setField5(int value)
            {
                this.bitField0 |= 16;
                this.field5 = value;
                return this;
            }

            /**
             * Bit 32 for field 6.
             */
            public PullProtos.Message2.MessageBuilder setField6(int value)
            {
                this.bitField0 |= 32;
                this.field6 = value;
                return this;
            }

            /**
             * Casts to Message2; other types throw ClassCastException.
             */
            @Override
            public GeneratedMessageLite.Builder mergeFrom(
                    GeneratedMessageLite message) {
                return mergeFrom((PullProtos.Message2) message);
            }

            /**
             * Parses and merges; a partly parsed Message2 is merged before the exception
             * propagates.
             */
            @Override
            public PullProtos.Message2.MessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException
            {
                PullProtos.Message2 parsedMessage = null;
                try
                {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (PullProtos.Message2) e.getUnfinishedMessage();
                    throw e;
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
        }
    }


    /**
     * Message with a string in field 1, a long in field 2, an int in field 3 and raw bytes in
     * fields 4 and 5; parseFrom(ByteString) is its direct entry point. Message and builder share
     * bits 1 to 16 in field order.
     */
    public static final class Registration extends
    GeneratedMessageLite
            implements RegistrationOrBuilder
    {
        /**
         * Parser building a Registration via the stream constructor; parseFrom and the builder
         * both use it.
         */
        public static ra.f_2<Registration> PARSER = new AbstractParser()
        {
            @Override
            public Registration parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new Registration(input, extensionRegistry);
            }
        };
        /**
         * Sentinel empty Registration used for identity checks in mergeFrom.
         */
        private static final Registration defaultInstance = new Registration(true);
        /**
         * Bits 1, 2, 4, 8, 16 mark fields 1 to 5.
         */
        private int bitField0;
        /**
         * String or ByteString, converted lazily by the two field-1 accessors.
         */
        private Object field1;
        /**
         * Long field, read with input.s and written with S.
         */
        private long field2;
        private int field3;
        private ByteString field4;
        private ByteString field5;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        static {
            defaultInstance.initFields();
        }

        /**
         * Tags: 10 is field 1 (1*8+2), 16 field 2, 24 field 3, 34 field 4 (4*8+2), 42 field 5
         * (5*8+2). A repeated tag keeps the last value; other tags go to parseUnknownField.
         */
        private Registration(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            initFields();

            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.H();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 10:
                        {
                            bitField0 |= 1;
                            field1 = input.readBytes();
                            break;
                        }
                        case 16:
                        {
                            bitField0 |= 2;
                            field2 = input.s();
                            break;
                        }
                        case 24:
                        {
                            bitField0 |= 4;
                            field3 = input.r();
                            break;
                        }
                        case 34:
                        {
                            bitField0 |= 8;
                            field4 = input.readBytes();
                            break;
                        }
                        case 42:
                        {
                            bitField0 |= 16;
                            field5 = input.readBytes();
                            break;
                        }
                        default:
                        {
                            if (!parseUnknownField(input, extensionRegistry, tag))
                            {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Partial Registration attached for the builder's merge.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                // Plain I/O errors converted to the protobuf exception with the partial message.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on every exit path.
                makeExtensionsImmutable();
            }
        }

        /**
         * Used only by buildPartial.
         */
        private Registration(GeneratedMessageLite.Builder builder)
        {
            super(builder);
        }

        /**
         * Used only for the default instance.
         */
        private Registration(boolean noInit)
        {
        }

        public static Registration getDefaultInstance()
        {
            return defaultInstance;
        }

        /**
         * Defaults: "", 0L, 0, and ByteString.EMPTY for both bytes fields.
         */
        private void initFields()
        {
            field1 = "";
            field2 = 0L;
            field3 = 0;
            // One chained assignment sets field4 and field5 to the same empty ByteString.
            field5 = field4 = ByteString.EMPTY;
        }

        public boolean hasField1()
        {
            // Bit 1 for field 1.
            return (bitField0 & 0x00000001) == 1;
        }

        /**
         * Returns a String directly; decodes a ByteString as UTF-8 and caches the String only when
         * bs.g() returns true, otherwise decodes again next call.
         */
        public String getField1()
        {
            Object ref = field1;
            if (ref instanceof String)
            {
                return (String) ref;
            }

            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.g())
            {
                field1 = s;
            }
            return s;
        }

        /**
         * A String value is UTF-8 encoded, cached in field1 through the chained assignment, and
         * returned.
         */
        public ByteString getField1Bytes()
        {
            Object ref = field1;
            if (ref instanceof String)
            {
                ByteString b;
                field1 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField2()
        {
            // Bit 2 for field 2.
            return (bitField0 & 0x00000002) == 2;
        }

        public long getField2()
        {
            // 0L when absent.
            return field2;
        }

        public boolean hasField3()
        {
            // Bit 4 for field 3.
            return (bitField0 & 0x00000004) == 4;
        }

        public int getField3()
        {
            return field3;
        }

        public boolean hasField4()
        {
            // Bit 8 for field 4.
            return (bitField0 & 0x00000008) == 8;
        }

        public ByteString getField4()
        {
            // ByteString.EMPTY when absent.
            return field4;
        }

        public boolean hasField5()
        {
            // Bit 16 for field 5.
            return (bitField0 & 0x00000010) == 16;
        }

        public ByteString getField5()
        {
            return field5;
        }

        @Override
        public final boolean isInitialized()
        {
            byte initialized = memoizedIsInitialized;
            if (initialized != -1)
            {
                return initialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Caches the size, then writes present fields 1 to 5 in order.
         */
        @Override
        public void writeTo(CodedOutputStream codedOutput) throws IOException
        {
            getSerializedSize();
            if ((bitField0 & 0x00000001) == 1)
            {
                codedOutput.O(1, getField1Bytes());
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                codedOutput.S(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                codedOutput.Q(3, field3);
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                codedOutput.O(4, field4);
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                codedOutput.O(5, field5);
            }
        }

        /**
         * Cached sum of present fields' size terms; fields 4 and 5 use c like field 1.
         */
        @Override
        public int getSerializedSize()
        {
            int size = this.memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }

            size = 0;
            if ((bitField0 & 0x00000001) == 1)
            {
                size += CodedOutputStream.c(1, getField1Bytes());
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                size += CodedOutputStream
                        .m(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                size += CodedOutputStream
                        .k(3, field3);
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                size += CodedOutputStream.c(4, field4);
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                size += CodedOutputStream.c(5, field5);
            }
            memoizedSerializedSize = size;

            return size;
        }

        @Override
        public ra.f_2<Registration> getParserForType()
        {
            // Returns the shared static parser.
            return PARSER;
        }

        @Override
        public Object writeReplace()
                throws ObjectStreamException
        {
            // Delegates Java serialization to the base class.
            return super.writeReplace();
        }

        /**
         * Parses a whole ByteString through PARSER; malformed data raises
         * InvalidProtocolBufferException.
         */
        public static Registration parseFrom(
                ByteString data) throws InvalidProtocolBufferException
        {
            return PARSER.parseFrom(data);
        }

        public static PullProtos.Registration.RegistrationBuilder newBuilder()
        {
            // New builder with defaults and no bits.
            return PullProtos.Registration.RegistrationBuilder.newInstance();
        }

        public static PullProtos.Registration.RegistrationBuilder newBuilder(Registration prototype)
        {
            // Copies the prototype's present fields into a fresh builder.
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public PullProtos.Registration.RegistrationBuilder newBuilderForType()
        {
            return newBuilder();
        }

        @Override
        public PullProtos.Registration.RegistrationBuilder toBuilder()
        {
            // Builder seeded with this message's present fields.
            return newBuilder(this);
        }

        @Override
        public Registration getDefaultInstanceForType()
        {
            return defaultInstance;
        }

        /**
         * Builder with the message's bit layout; buildPartial copies bits straight across.
         */
        public static final class RegistrationBuilder extends GeneratedMessageLite.Builder implements RegistrationOrBuilder
        {
            private int bitField0;
            private Object field1;
            private long field2;
            private int field3;
            private ByteString field4;
            private ByteString field5;

            /**
             * Reference fields get their defaults; the long and int fields start at Java's 0.
             */
            private RegistrationBuilder()
            {
                this.field1 = "";

                // Both bytes fields start as the same ByteString.EMPTY.
                this.field5 = field4 = ByteString.EMPTY;

                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
            }

            private static PullProtos.Registration.RegistrationBuilder newInstance()
            {
                return new PullProtos.Registration.RegistrationBuilder();
            }

            /**
             * Resets all five fields and clears bits 1 through 16.
             */
            @Override
            public PullProtos.Registration.RegistrationBuilder clear()
            {
                super.clear();
                this.field1 = "";
                this.bitField0 = (this.bitField0 & 0xFFFFFFFE);
                this.field2 = 0L;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFD);
                this.field3 = 0;
                this.bitField0 = (this.bitField0 & 0xFFFFFFFB);
                this.field4 = ByteString.EMPTY;
                this.bitField0 = (this.bitField0 & 0xFFFFFFF7);
                this.field5 = ByteString.EMPTY;
                this.bitField0 = (this.bitField0 & 0xFFFFFFEF);
                return this;
            }

            @Override
            public PullProtos.Registration.RegistrationBuilder clone()
            {
                // Snapshot-and-merge copy of present fields only.
                return newInstance()
                        .mergeFrom(buildPartial());
            }

            @Override
            public PullProtos.Registration getDefaultInstanceForType()
            {
                return PullProtos.Registration.getDefaultInstance();
            }

            @Override
            public Registration build()
            {
                // Never throws for Registration, as isInitialized always returns true.
                PullProtos.Registration result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public Registration buildPartial()
            {
                PullProtos.Registration result = new PullProtos.Registration(this);
                int from_bitField0 = bitField0;
                int to_bitField0 = 0;

                if ((from_bitField0 & 0x00000001) == 1)
                {
                    to_bitField0 |= 1;
                }

                result.field1 = field1;

                if ((from_bitField0 & 0x00000002) == 2)
                {
                    to_bitField0 |= 2;
                }

                result.field2 = field2;

                if ((from_bitField0 & 0x00000004) == 4)
                {
                    to_bitField0 |= 4;
                }

                result.field3 = field3;

                if ((from_bitField0 & 0x00000008) == 8)
                {
                    to_bitField0 |= 8;
                }

                result.field4 = field4;

                if ((from_bitField0 & 0x00000010) == 16)
                {
                    to_bitField0 |= 16;
                }

                result.field5 = field5;

                result.bitField0 = to_bitField0;

                return result;
            }

            @Override
            public final boolean isInitialized()
            {
                return true;
            }

            /**
             * Skips the default instance; present fields in other overwrite values here. Field 1
             * is copied raw because there is no String setter for it in this builder.
             */
            public PullProtos.Registration.RegistrationBuilder mergeFrom(
                    PullProtos.Registration other)
            {
                if (other == PullProtos.Registration.getDefaultInstance())
                {
                    return this;
                }
                if (other.hasField1())
                {
                    this.bitField0 |= 1;
                    this.field1 = other.field1;
                }
                if (other.hasField2())
                {
                    setField2(other.getField2());
                }
                if (other.hasField3())
                {
                    setField3(other.getField3());
                }
                if (other.hasField4())
                {
                    setField4(other.getField4());
                }
                if (other.hasField5())
                {
                    setField5(other.getField5());
                }

                return this;
            }

            /**
             * Bit 2 for the long field 2.
             */
            public PullProtos.Registration.RegistrationBuilder setField2(long value)
            {
                this.bitField0 |= 2;
                this.field2 = value;
                return this;
            }

            /**
             * Bit 4 for field 3.
             */
            public PullProtos.Registration.RegistrationBuilder setField3(int value)
            {
                this.bitField0 |= 4;
                this.field3 = value;
                return this;
            }

            /**
             * Null check first, then bit 16 and the bytes.
             */
            public PullProtos.Registration.RegistrationBuilder setField5(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 16;
                this.field5 = value;
                return this;
            }

            /**
             * Null check first, then bit 8 and the bytes.
             */
            public PullProtos.Registration.RegistrationBuilder setField4(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 8;
                this.field4 = value;
                return this;
            }

            /**
             * Casts to Registration; other types throw ClassCastException.
             */
            @Override
            public GeneratedMessageLite.Builder mergeFrom(
                    GeneratedMessageLite message) {
                return mergeFrom((PullProtos.Registration) message);
            }

            /**
             * Parses and merges; a partly parsed Registration is merged before the exception
             * propagates.
             */
            @Override
            public PullProtos.Registration.RegistrationBuilder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                PullProtos.Registration parsedMessage = null;
                try
                {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (PullProtos.Registration) e.getUnfinishedMessage();
                    throw e;
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
        }
    }

    /**
     * Message with 26 singular fields, numbered 1 to 21 and 23 to 27, and a repeated Credential
     * list in field 22. The message skips the list when assigning bits, so fields 1 to 21 use 1 <<
     * (n-1) while fields 23 to 27 use 1 << (n-2); the builder keeps a bit for the list and uses 1
     * << (n-1) throughout.
     */
    public static final class DeviceInfo extends
            GeneratedMessageLite
            implements DeviceInfoOrBuilder
    {
        /**
         * Parser building a DeviceInfo via the stream constructor.
         */
        public static ra.f_2<DeviceInfo> PARSER = new AbstractParser()
        {
            @Override
            public DeviceInfo parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new DeviceInfo(input, extensionRegistry);
            }
        };
        /**
         * Sentinel empty DeviceInfo used for identity checks in mergeFrom.
         */
        private static final DeviceInfo defaultInstance = new DeviceInfo(true);

        /**
         * Message bits: field 1 is 1, field 21 is 0x100000, field 23 is 0x200000 and field 27 is
         * 0x2000000.
         */
        private int bitField0;
        /**
         * Fields 1, 5, 6, 14, 15, 16, 18, 19, 20 and 25 are String-or-ByteString Objects, each
         * exposed only through a Bytes accessor that caches the encoded form.
         */
        private Object field1;
        private int field2;
        private int field3;
        private int field4;
        private Object field5;
        private Object field6;
        private int field7;
        private int field8;
        /**
         * Raw bytes for field 9, unlike the String-or-ByteString fields.
         */
        private ByteString field9;
        private int field10;
        private int field11;
        private long field12;
        private int field13;
        private Object field14;
        private Object field15;
        private Object field16;
        private int field17;
        private Object field18;
        private Object field19;
        private Object field20;
        private long field21;
        /**
         * Never null: an immutable empty list by default, or an unmodifiable list after parsing.
         */
        private List<Credential> credentials;
        private int field23;
        private long field24;
        private Object field25;
        private int field26;
        private long field27;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        static {
            defaultInstance.initFields();
        }

        /**
         * Stream constructor. Tags above 127 belong to fields 16 and up: 130 is field 16 (16*8+2),
         * 178 is field 22 (22*8+2), 216 is field 27 (27*8+0). Last value wins for singular fields;
         * each tag 178 adds one Credential.
         */
        private DeviceInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {

            initFields();

            // Local flag for the credentials list only; its bit 0x200000 is separate from
            // bitField0, where the same value marks field 23.
            int mutable_bitField0_ = 0;
            try
            {
                boolean done = false;
                while (!done)
                {
                    int tag = input.H();
                    switch (tag)
                    {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            bitField0 |= 1;
                            field1 = input.readBytes();
                            break;
                        case 16:
                            bitField0 |= 2;
                            // Field 2 uses input.r, paired with Q and k.
                            field2 = input.r();
                            break;
                        case 24:
                            bitField0 |= 4;
                            field3 = input.r();
                            break;
                        case 32:
                            bitField0 |= 8;
                            field4 = input.r();
                            break;
                        case 42:
                            bitField0 |= 16;
                            field5 = input.readBytes();
                            break;
                        case 50:
                            bitField0 |= 32;
                            field6 = input.readBytes();
                            break;
                        case 56:
                            bitField0 |= 64;
                            field7 = input.r();
                            break;
                        case 64:
                            bitField0 |= 128;
                            field8 = input.r();
                            break;
                        case 74:
                            bitField0 |= 256;
                            field9 = input.readBytes();
                            break;
                        case 80:
                            bitField0 |= 512;
                            field10 = input.r();
                            break;
                        case 88:
                            bitField0 |= 1024;
                            field11 = input.r();
                            break;
                        case 96:
                            bitField0 |= 2048;
                            // Field 12 is a long, read with input.s; fields 21, 24 and 27 follow
                            // the same pattern.
                            field12 = input.s();
                            break;
                        case 104:
                            bitField0 |= 4096;
                            field13 = input.r();
                            break;
                        case 114:
                            bitField0 |= 8192;
                            field14 = input.readBytes();
                            break;
                        case 122:
                            bitField0 |= 16384;
                            field15 = input.readBytes();
                            break;
                        // Field 16, the first field whose tag, 130, is above 127.
                        case 130:
                            bitField0 |= 32768;
                            field16 = input.readBytes();
                            break;
                        case 136:
                            bitField0 |= 65536;
                            field17 = input.r();
                            break;
                        case 146:
                            bitField0 |= 131072;
                            field18 = input.readBytes();
                            break;
                        case 154:
                            bitField0 |= 262144;
                            field19 = input.readBytes();
                            break;
                        case 162:
                            bitField0 |= 524288;
                            field20 = input.readBytes();
                            break;
                        case 168:
                            bitField0 |= 1048576;
                            field21 = input.s();
                            break;
                        case 178:
                            // On the first Credential the immutable default list is replaced by a
                            // new ArrayList, leaving the default instance's list untouched.
                            if ((mutable_bitField0_ & 0x00200000) != 2097152) {
                                credentials = new ArrayList<>();
                                mutable_bitField0_ |= 0x00200000;
                            }
                            // Each element is parsed with Credential.PARSER and appended in wire
                            // order.
                            credentials.add(input.readMessage(Credential.PARSER, extensionRegistry));
                            break;
                        case 184:
                            // Field 23 takes message bit 0x200000, the slot after field 21's
                            // 0x100000, since field 22 has no bit.
                            bitField0 |= 2097152;
                            field23 = input.r();
                            break;
                        case 192:
                            bitField0 |= 4194304;
                            field24 = input.s();
                            break;
                        case 202:
                            bitField0 |= 8388608;
                            field25 = input.readBytes();
                            break;
                        case 208:
                            bitField0 |= 16777216;
                            field26 = input.r();
                            break;
                        case 216:
                            // Field 27 takes message bit 0x2000000 (1 << 25).
                            bitField0 |= 33554432;
                            field27 = input.s();
                            break;
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag))
                            {
                                done = true;
                            }
                            break;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Partial DeviceInfo attached for the builder's merge.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                // Plain I/O errors converted to the protobuf exception with the partial message.
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on every exit path, so even a partial message hands out an unmodifiable
                // credentials list.
                if ((mutable_bitField0_ & 0x00200000) == 2097152) {
                    credentials = Collections.unmodifiableList(credentials);
                }
                makeExtensionsImmutable();
            }
        }

        /**
         * Used only by buildPartial.
         */
        private DeviceInfo(
                GeneratedMessageLite.Builder builder)
        {
            super(builder);
        }

        /**
         * Used only for the default instance.
         */
        private DeviceInfo(boolean noInit)
        {
        }

        public static PullProtos.DeviceInfo getDefaultInstance()
        {
            return defaultInstance;
        }

        /**
         * Defaults: "" for the string fields, 0 or 0L for numbers, ByteString.EMPTY for field 9
         * and an immutable empty list for credentials.
         */
        private void initFields() {
            field1 = "";
            field2 = 0;
            field3 = 0;
            field4 = 0;
            field5 = "";
            field6 = "";
            field7 = 0;
            field8 = 0;
            field9 = ByteString.EMPTY;
            field10 = 0;
            field11 = 0;
            field12 = 0L;
            field13 = 0;
            field14 = "";
            field15 = "";
            field16 = "";
            field17 = 0;
            field18 = "";
            field19 = "";
            field20 = "";
            field21 = 0L;
            credentials = Collections.emptyList();
            field23 = 0;
            field24 = 0L;
            field25 = "";
            field26 = 0;
            field27 = 0L;
        }

        public boolean hasField1() {
            // Bit 1 for field 1.
            return (bitField0 & 0x00000001) == 1;
        }

        /**
         * A String value is encoded as UTF-8 once and cached; a ByteString is returned as is.
         */
        public ByteString getField1Bytes() {
            Object ref = field1;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                field1 = b;
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField2() {
            // Bit 2 for field 2.
            return (bitField0 & 0x00000002) == 2;
        }

        public int getField2() {
            return field2;
        }

        public boolean hasField3() {
            return (bitField0 & 0x00000004) == 4;
        }

        public int getField3() {
            return field3;
        }

        public boolean hasField4()
        {
            // Bit 8 for field 4.
            return (bitField0 & 0x00000008) == 8;
        }

        public int getField4()
        {
            return field4;
        }

        public boolean hasField5()
        {
            // Bit 16 for field 5.
            return (bitField0 & 0x00000010) == 16;
        }

        /**
         * Same encode-and-cache rule for field 5.
         */
        public ByteString getField5Bytes() {
            Object ref = field5;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                field5 = b;
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField6()
        {
            // Bit 32 for field 6.
            return (bitField0 & 0x00000020) == 32;
        }

        /**
         * Same encode-and-cache rule for field 6, cached via the chained assignment.
         */
        public ByteString getField6Bytes()
        {
            Object ref = field6;
            if (ref instanceof String)
            {
                ByteString b;
                field6 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField7()
        {
            // Bit 64 for field 7.
            return (bitField0 & 0x00000040) == 64;
        }

        public int getField7()
        {
            return field7;
        }

        public boolean hasField8()
        {
            // Bit 128 for field 8.
            return (bitField0 & 0x00000080) == 128;
        }

        public int getField8()
        {
            return field8;
        }

        public boolean hasField9()
        {
            // Bit 256 for field 9.
            return (bitField0 & 0x00000100) == 256;
        }

        public ByteString getField9()
        {
            // ByteString.EMPTY when absent.
            return field9;
        }

        public boolean hasField10()
        {
            // Bit 512 for field 10.
            return (bitField0 & 0x00000200) == 512;
        }

        public int getField10()
        {
            return field10;
        }

        public boolean hasField11()
        {
            // Bit 1024 for field 11.
            return (bitField0 & 0x00000400) == 1024;
        }

        public int getField11()
        {
            return field11;
        }

        public boolean hasField12()
        {
            // Bit 2048 for the long field 12.
            return (bitField0 & 0x00000800) == 2048;
        }

        public long getField12()
        {
            return field12;
        }

        public boolean hasField13()
        {
            // Bit 4096 for field 13.
            return (bitField0 & 0x00001000) == 4096;
        }

        public int getField13()
        {
            return field13;
        }

        public boolean hasField14()
        {
            // Bit 8192 for field 14.
            return (bitField0 & 0x00002000) == 8192;
        }

        /**
         * Encode-and-cache accessor for field 14.
         */
        public ByteString getField14Bytes()
        {
            Object ref = field14;
            if (ref instanceof String)
            {
                ByteString b;
                field14 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField15()
        {
            // Bit 16384 for field 15.
            return (bitField0 & 0x00004000) == 16384;
        }

        public ByteString getField15Bytes()
        {
            Object ref = field15;
            if (ref instanceof String)
            {
                ByteString b;
                field15 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField16()
        {
            // Bit 32768 for field 16.
            return (bitField0 & 0x00008000) == 32768;
        }

        public ByteString getField16Bytes()
        {
            Object ref = field16;
            if (ref instanceof String)
            {
                ByteString b;
                field16 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField17()
        {
            // Bit 65536 for field 17.
            return (bitField0 & 0x00010000) == 65536;
        }

        public int getField17()
        {
            return field17;
        }

        public boolean hasField18()
        {
            // Bit 131072 for field 18.
            return (bitField0 & 0x00020000) == 131072;
        }

        public ByteString getField18Bytes()
        {
            Object ref = field18;
            if (ref instanceof String)
            {
                ByteString b;
                field18 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField19()
        {
            // Bit 262144 for field 19.
            return (bitField0 & 0x00040000) == 262144;
        }

        public ByteString getField19Bytes()
        {
            Object ref = field19;
            if (ref instanceof String)
            {
                ByteString b;
                field19 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField20()
        {
            // Bit 524288 for field 20.
            return (bitField0 & 0x00080000) == 524288;
        }

        public ByteString getField20Bytes()
        {
            Object ref = field20;
            if (ref instanceof String)
            {
                ByteString b;
                field20 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField21()
        {
            // Bit 1048576 (0x100000) for the long field 21, the last bit before the list.
            return (bitField0 & 0x00100000) == 1048576;
        }

        public long getField21()
        {
            return field21;
        }

        public boolean hasField23()
        {
            // Field 23 reads bit 0x200000, one position lower than the builder's 0x400000 for the
            // same field.
            return (bitField0 & 0x00200000) == 2097152;
        }

        public int getField23()
        {
            return field23;
        }

        public boolean hasField24()
        {
            // Message bit 0x400000 for field 24 (builder 0x800000).
            return (bitField0 & 0x00400000) == 4194304;
        }

        public long getField24()
        {
            return field24;
        }

        public boolean hasField25()
        {
            // Message bit 0x800000 for field 25 (builder 0x1000000).
            return (bitField0 & 0x00800000) == 8388608;
        }

        public ByteString getField25Bytes()
        {
            Object ref = field25;
            if (ref instanceof String)
            {
                ByteString b;
                field25 = b = ByteString.copyFromUtf8((String) ref);
                return b;
            }
            return (ByteString) ref;
        }

        public boolean hasField26()
        {
            // Message bit 0x1000000 for field 26 (builder 0x2000000).
            return (bitField0 & 0x01000000) == 16777216;
        }

        public int getField26()
        {
            return field26;
        }

        public boolean hasField27()
        {
            // Message bit 0x2000000 for field 27 (builder 0x4000000).
            return (bitField0 & 0x02000000) == 33554432;
        }

        public long getField27()
        {
            return field27;
        }

        @Override
        public final boolean isInitialized()
        {
            byte initialized = memoizedIsInitialized;
            if (initialized != -1)
            {
                return initialized == 1;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Caches the size, then writes present singular fields and every Credential in
         * field-number order, so the list goes out between field 21 and field 23.
         */
        @Override
        public void writeTo(CodedOutputStream codedOutput)
                throws IOException
        {
            getSerializedSize();
            if ((bitField0 & 0x00000001) == 1)
            {
                codedOutput.O(1, getField1Bytes());
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                codedOutput.Q(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                codedOutput.Q(3, field3);
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                codedOutput.Q(4, field4);
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                codedOutput.O(5, getField5Bytes());
            }
            if ((bitField0 & 0x00000020) == 32)
            {
                codedOutput.O(6, getField6Bytes());
            }
            if ((bitField0 & 0x00000040) == 64)
            {
                codedOutput.Q(7, field7);
            }
            if ((bitField0 & 0x00000080) == 128)
            {
                codedOutput.Q(8, field8);
            }
            if ((bitField0 & 0x00000100) == 256)
            {
                codedOutput.O(9, field9);
            }
            if ((bitField0 & 0x00000200) == 512)
            {
                codedOutput.Q(10, field10);
            }
            if ((bitField0 & 0x00000400) == 1024)
            {
                codedOutput.Q(11, field11);
            }
            if ((bitField0 & 0x00000800) == 2048)
            {
                codedOutput.S(12, field12);
            }
            if ((bitField0 & 0x00001000) == 4096)
            {
                codedOutput.Q(13, field13);
            }
            if ((bitField0 & 0x00002000) == 8192)
            {
                codedOutput.O(14, getField14Bytes());
            }
            if ((bitField0 & 0x00004000) == 16384)
            {
                codedOutput.O(15, getField15Bytes());
            }
            if ((bitField0 & 0x00008000) == 32768)
            {
                codedOutput.O(16, getField16Bytes());
            }
            if ((bitField0 & 0x00010000) == 65536)
            {
                codedOutput.Q(17, field17);
            }
            if ((bitField0 & 0x00020000) == 131072)
            {
                codedOutput.O(18, getField18Bytes());
            }
            if ((bitField0 & 0x00040000) == 262144)
            {
                codedOutput.O(19, getField19Bytes());
            }
            if ((bitField0 & 0x00080000) == 524288)
            {
                codedOutput.O(20, getField20Bytes());
            }
            if ((bitField0 & 0x00100000) == 1048576)
            {
                codedOutput.S(21, field21);
            }
            // One field-22 entry per Credential, in list order; an empty list writes nothing.
            for (int i = 0; i < credentials.size(); i++)
            {
                codedOutput.U(22, credentials.get(i));
            }
            // Field 23 is tested with the message bit 0x200000, not the builder's.
            if ((bitField0 & 0x00200000) == 2097152)
            {
                codedOutput.Q(23, field23);
            }
            if ((bitField0 & 0x00400000) == 4194304)
            {
                codedOutput.S(24, field24);
            }
            if ((bitField0 & 0x00800000) == 8388608)
            {
                codedOutput.O(25, getField25Bytes());
            }
            if ((bitField0 & 0x01000000) == 16777216)
            {
                codedOutput.Q(26, field26);
            }
            if ((bitField0 & 0x02000000) == 33554432)
            {
                codedOutput.S(27, field27);
            }
        }

        /**
         * Cached sum in the same order as writeTo; each Credential adds an s term, and an empty
         * DeviceInfo gives 0.
         */
        @Override
        public int getSerializedSize()
        {
            int size = memoizedSerializedSize;
            if (size != -1)
            {
                return size;
            }

            size = 0;
            if ((bitField0 & 0x00000001) == 1)
            {
                size += CodedOutputStream.c(1, getField1Bytes());
            }
            if ((bitField0 & 0x00000002) == 2)
            {
                size += CodedOutputStream
                        .k(2, field2);
            }
            if ((bitField0 & 0x00000004) == 4)
            {
                size += CodedOutputStream
                        .k(3, field3);
            }
            if ((bitField0 & 0x00000008) == 8)
            {
                size += CodedOutputStream
                        .k(4, field4);
            }
            if ((bitField0 & 0x00000010) == 16)
            {
                size += CodedOutputStream.c(5, getField5Bytes());
            }
            if ((bitField0 & 0x00000020) == 32)
            {
                size += CodedOutputStream.c(6, getField6Bytes());
            }
            if ((bitField0 & 0x00000040) == 64)
            {
                size += CodedOutputStream
                        .k(7, field7);
            }
            if ((bitField0 & 0x00000080) == 128)
            {
                size += CodedOutputStream
                        .k(8, field8);
            }
            if ((bitField0 & 0x00000100) == 256)
            {
                size += CodedOutputStream.c(9, field9);
            }
            if ((bitField0 & 0x00000200) == 512)
            {
                size += CodedOutputStream
                        .k(10, field10);
            }
            if ((bitField0 & 0x00000400) == 1024)
            {
                size += CodedOutputStream
                        .k(11, field11);
            }
            if ((bitField0 & 0x00000800) == 2048)
            {
                size += CodedOutputStream
                        .m(12, field12);
            }
            if ((bitField0 & 0x00001000) == 4096)
            {
                size += CodedOutputStream
                        .k(13, field13);
            }
            if ((bitField0 & 0x00002000) == 8192)
            {
                size += CodedOutputStream.c(14, getField14Bytes());
            }
            if ((bitField0 & 0x00004000) == 16384)
            {
                size += CodedOutputStream.c(15, getField15Bytes());
            }
            if ((bitField0 & 0x00008000) == 32768)
            {
                size += CodedOutputStream.c(16, getField16Bytes());
            }
            if ((bitField0 & 0x00010000) == 65536)
            {
                size += CodedOutputStream
                        .k(17, field17);
            }
            if ((bitField0 & 0x00020000) == 131072)
            {
                size += CodedOutputStream.c(18, getField18Bytes());
            }
            if ((bitField0 & 0x00040000) == 262144)
            {
                size += CodedOutputStream.c(19, getField19Bytes());
            }
            if ((bitField0 & 0x00080000) == 524288)
            {
                size += CodedOutputStream.c(20, getField20Bytes());
            }
            if ((bitField0 & 0x00100000) == 1048576)
            {
                size += CodedOutputStream
                        .m(21, field21);
            }
            // One size term per Credential, paired with the U write in writeTo.
            for (int i = 0; i < credentials.size(); i++)
            {
                size += CodedOutputStream
                        .s(
                                22, credentials.get(i));
            }
            if ((bitField0 & 0x00200000) == 2097152)
            {
                size += CodedOutputStream
                        .k(23, field23);
            }
            if ((bitField0 & 0x00400000) == 4194304)
            {
                size += CodedOutputStream
                        .m(24, field24);
            }
            if ((bitField0 & 0x00800000) == 8388608)
            {
                size += CodedOutputStream.c(25, getField25Bytes());
            }
            if ((bitField0 & 0x01000000) == 16777216)
            {
                size += CodedOutputStream
                        .k(26, field26);
            }
            if ((bitField0 & 0x02000000) == 33554432)
            {
                size += CodedOutputStream
                        .m(27, field27);
            }
            // Cached for later calls, including writeTo's own call.
            memoizedSerializedSize = size;
            return size;
        }

        @Override
        public ra.f_2<DeviceInfo> getParserForType()
        {
            // Returns the shared static parser.
            return PARSER;
        }

        @Override
        public Object writeReplace()
                throws ObjectStreamException
        {
            // Delegates Java serialization to the base class.
            return super.writeReplace();
        }

        public static DeviceInfoBuilder newBuilder()
        {
            // New builder with defaults, an empty credentials list and no bits.
            return PullProtos.DeviceInfo.DeviceInfoBuilder.newInstance();
        }

        public static DeviceInfoBuilder newBuilder(
                DeviceInfo prototype)
        {
            // Copies the prototype's present fields and appends its credentials into a fresh
            // builder.
            return newBuilder().mergeFrom(prototype);
        }

        @Override
        public DeviceInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        public DeviceInfoBuilder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public DeviceInfoBuilder toBuilder() {
            // Builder seeded with this message; its credentials list starts shared with this
            // message.
            return newBuilder(this);
        }

        /**
         * Builder whose bits follow field order with no gap: 1 << (n-1) for field n, including
         * 0x200000 for the credentials list, which means the builder owns a private mutable copy
         * rather than that the field is present.
         */
        public static final class DeviceInfoBuilder extends GeneratedMessageLite.Builder implements DeviceInfoOrBuilder
        {
            private int bitField0;
            private Object field1;
            private int field2;
            private int field3;
            private int field4;
            private Object field5;
            private Object field6;
            private int field7;
            private int field8;
            private ByteString field9;
            private int field10;
            private int field11;
            private long field12;
            private int field13;
            private Object field14;
            private Object field15;
            private Object field16;
            private int field17;
            private Object field18;
            private Object field19;
            private Object field20;
            private long field21;
            private List<PullProtos.Credential> credentials;
            private int field23;
            private long field24;
            private Object field25;
            private int field26;
            private long field27;

            /**
             * Reference fields get defaults matching initFields; numeric fields start at Java's 0.
             */
            private DeviceInfoBuilder()
            {
                this.field1 = "";

                this.field5 = "";
                this.field6 = "";
                this.field9 = ByteString.EMPTY;
                this.field14 = "";
                this.field15 = "";
                this.field16 = "";
                this.field18 = "";
                this.field19 = "";
                this.field20 = "";
                this.credentials = Collections.emptyList();
                this.field25 = "";
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization()
            {
            }

            private static DeviceInfoBuilder newInstance()
            {
                return new DeviceInfoBuilder();
            }

            /**
             * Copy-on-write for credentials: while bit 0x200000 is clear the list may be shared or
             * unmodifiable, so it is copied into a new ArrayList and the bit is set before any
             * change.
             */
            private void ensureCredentialsIsMutable()
            {
                if ((bitField0 & 0x00200000) != 2097152)
                {
                    credentials = new ArrayList<Credential>(credentials);
                    bitField0 |= 0x00200000;
                }
            }

            /**
             * Resets every field and clears each builder bit, 0x1 through 0x4000000, including the
             * list-ownership bit.
             */
            @Override
            public DeviceInfoBuilder clear()
            {
                super.clear();
                this.field1 = "";
                this.bitField0 = (this.bitField0 & ~0x00000001);
                this.field2 = 0;
                this.bitField0 = (this.bitField0 & ~0x00000002);
                this.field3 = 0;
                this.bitField0 = (this.bitField0 & ~0x00000004);
                this.field4 = 0;
                this.bitField0 = (this.bitField0 & ~0x00000008);
                this.field5 = "";
                this.bitField0 = (this.bitField0 & ~0x00000010);
                this.field6 = "";
                this.bitField0 = (this.bitField0 & ~0x00000020);
                this.field7 = 0;
                this.bitField0 = (this.bitField0 & ~0x00000040);
                this.field8 = 0;
                this.bitField0 = (this.bitField0 & ~0x00000080);
                this.field9 = ByteString.EMPTY;
                this.bitField0 = (this.bitField0 & ~0x00000100);
                this.field10 = 0;
                this.bitField0 = (this.bitField0 & ~0x00000200);
                this.field11 = 0;
                this.bitField0 = (this.bitField0 & ~0x00000400);
                this.field12 = 0L;
                this.bitField0 = (this.bitField0 & ~0x00000800);
                this.field13 = 0;
                this.bitField0 = (this.bitField0 & ~0x00001000);
                this.field14 = "";
                this.bitField0 = (this.bitField0 & ~0x00002000);
                this.field15 = "";
                this.bitField0 = (this.bitField0 & ~0x00004000);
                this.field16 = "";
                this.bitField0 = (this.bitField0 & ~0x00008000);
                this.field17 = 0;
                this.bitField0 = (this.bitField0 & ~0x00010000);
                this.field18 = "";
                this.bitField0 = (this.bitField0 & ~0x00020000);
                this.field19 = "";
                this.bitField0 = (this.bitField0 & ~0x00040000);
                this.field20 = "";
                this.bitField0 = (this.bitField0 & ~0x00080000);
                this.field21 = 0L;
                this.bitField0 = (this.bitField0 & ~0x00100000);
                this.credentials = Collections.emptyList();
                this.bitField0 = (this.bitField0 & ~0x00200000);
                this.field23 = 0;
                this.bitField0 = (this.bitField0 & ~0x00400000);
                this.field24 = 0L;
                this.bitField0 = (this.bitField0 & ~0x00800000);
                this.field25 = "";
                this.bitField0 = (this.bitField0 & ~0x01000000);
                this.field26 = 0;
                this.bitField0 = (this.bitField0 & ~0x02000000);
                this.field27 = 0L;
                this.bitField0 = (this.bitField0 & ~0x04000000);
                return this;
            }

            @Override
            public DeviceInfoBuilder clone()
            {
                // Snapshot-and-merge; the new builder starts by sharing the snapshot's credentials
                // list.
                return newInstance().mergeFrom(buildPartial());
            }

            @Override
            public DeviceInfo getDefaultInstanceForType()
            {
                return DeviceInfo.getDefaultInstance();
            }

            @Override
            public DeviceInfo build()
            {
                // Never throws for DeviceInfo, as isInitialized always returns true.
                DeviceInfo result = buildPartial();
                if (!result.isInitialized())
                {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public DeviceInfo buildPartial()
            {
                DeviceInfo result = new DeviceInfo(this);
                int from_bitField0 = bitField0;
                int to_bitField0 = 0;

                if ((from_bitField0 & 0x00000001) == 1)
                {
                    to_bitField0 |= 1;
                }

                result.field1 = field1;

                if ((from_bitField0 & 0x00000002) == 2)
                {
                    to_bitField0 |= 2;
                }

                result.field2 = field2;

                if ((from_bitField0 & 0x00000004) == 4)
                {
                    to_bitField0 |= 4;
                }

                result.field3 = field3;

                if ((from_bitField0 & 0x00000008) == 8)
                {
                    to_bitField0 |= 8;
                }

                result.field4 = field4;

                if ((from_bitField0 & 0x00000010) == 16)
                {
                    to_bitField0 |= 16;
                }

                result.field5 = field5;

                if ((from_bitField0 & 0x00000020) == 32)
                {
                    to_bitField0 |= 32;
                }

                result.field6 = field6;

                if ((from_bitField0 & 0x00000040) == 64)
                {
                    to_bitField0 |= 64;
                }

                result.field7 = field7;

                if ((from_bitField0 & 0x00000080) == 128)
                {
                    to_bitField0 |= 128;
                }

                result.field8 = field8;

                if ((from_bitField0 & 0x00000100) == 256)
                {
                    to_bitField0 |= 256;
                }

                result.field9 = field9;

                if ((from_bitField0 & 0x00000200) == 512)
                {
                    to_bitField0 |= 512;
                }

                result.field10 = field10;

                if ((from_bitField0 & 0x00000400) == 1024)
                {
                    to_bitField0 |= 1024;
                }

                result.field11 = field11;

                if ((from_bitField0 & 0x00000800) == 2048)
                {
                    to_bitField0 |= 2048;
                }

                result.field12 = field12;

                if ((from_bitField0 & 0x00001000) == 4096)
                {
                    to_bitField0 |= 4096;
                }

                result.field13 = field13;

                if ((from_bitField0 & 0x00002000) == 8192)
                {
                    to_bitField0 |= 8192;
                }

                result.field14 = field14;

                if ((from_bitField0 & 0x00004000) == 16384)
                {
                    to_bitField0 |= 16384;
                }

                result.field15 = field15;

                if ((from_bitField0 & 0x00008000) == 32768)
                {
                    to_bitField0 |= 32768;
                }

                result.field16 = field16;

                if ((from_bitField0 & 0x00010000) == 65536)
                {
                    to_bitField0 |= 65536;
                }

                result.field17 = field17;

                if ((from_bitField0 & 0x00020000) == 131072)
                {
                    to_bitField0 |= 131072;
                }

                result.field18 = field18;

                if ((from_bitField0 & 0x00040000) == 262144)
                {
                    to_bitField0 |= 262144;
                }

                result.field19 = field19;

                if ((from_bitField0 & 0x00080000) == 524288)
                {
                    to_bitField0 |= 524288;
                }

                result.field20 = field20;

                if ((from_bitField0 & 0x00100000) == 1048576)
                {
                    to_bitField0 |= 1048576;
                }

                result.field21 = field21;

                // When the builder owns the list, it is frozen and the bit cleared, so the result
                // shares the unmodifiable list and the builder's next addition makes a fresh copy.
                if ((bitField0 & 0x00200000) == 2097152)
                {
                    this.credentials = Collections.unmodifiableList(this.credentials);
                    this.bitField0 = (this.bitField0 & ~0x00200000);
                }
                result.credentials = this.credentials;

                // the builder keeps a bit for the credentials list, so later bits shift down by one
                if ((from_bitField0 & 0x00400000) == 4194304)
                {
                    to_bitField0 |= 2097152;
                }

                result.field23 = field23;

                if ((from_bitField0 & 0x00800000) == 8388608)
                {
                    to_bitField0 |= 4194304;
                }

                result.field24 = field24;

                if ((from_bitField0 & 0x01000000) == 16777216)
                {
                    to_bitField0 |= 8388608;
                }

                result.field25 = field25;

                if ((from_bitField0 & 0x02000000) == 33554432)
                {
                    to_bitField0 |= 16777216;
                }

                result.field26 = field26;

                // Field 27: builder bit 0x4000000 (1 << 26) becomes message bit 0x2000000 (1 <<
                // 25), the bit hasField27 tests.
                if ((from_bitField0 & 0x04000000) == 67108864)
                {
                    to_bitField0 |= 33554432;
                }

                result.field27 = field27;

                result.bitField0 = to_bitField0;

                return result;
            }

            @Override
            public final boolean isInitialized()
            {
                return true;
            }

            /**
             * Skips the default instance; present singular fields in other overwrite values here,
             * and the string fields are copied raw with their builder bit set directly.
             * Credentials from other are appended to any existing ones, or adopted by reference
             * when this builder's list is empty.
             */
            public DeviceInfoBuilder mergeFrom(PullProtos.DeviceInfo other)
            {
                if (other == PullProtos.DeviceInfo.getDefaultInstance())
                {
                    return this;
                }
                if (other.hasField1())
                {
                    this.bitField0 |= 1;
                    this.field1 = other.field1;
                }
                if (other.hasField2())
                {
                    this.setField2(other.getField2());
                }
                if (other.hasField3())
                {
                    this.setField3(other.getField3());
                }
                if (other.hasField4())
                {
                    this.setField4(other.getField4());
                }
                if (other.hasField5())
                {
                    this.bitField0 |= 16;
                    this.field5 = other.field5;
                }
                if (other.hasField6())
                {
                    this.bitField0 |= 32;
                    this.field6 = other.field6;
                }
                if (other.hasField7())
                {
                    this.setField7(other.getField7());
                }
                if (other.hasField8())
                {
                    this.setField8(other.getField8());
                }
                if (other.hasField9())
                {
                    this.setField9(other.getField9());
                }
                if (other.hasField10())
                {
                    setField10(other.getField10());
                }
                if (other.hasField11())
                {
                    this.setField11(other.getField11());
                }
                if (other.hasField12())
                {
                    this.setField12(other.getField12());
                }
                if (other.hasField13())
                {
                    setField13(other.getField13());
                }
                if (other.hasField14())
                {
                    this.bitField0 |= 8192;
                    this.field14 = other.field14;
                }
                if (other.hasField15())
                {
                    this.bitField0 |= 16384;
                    this.field15 = other.field15;
                }
                if (other.hasField16())
                {
                    this.bitField0 |= 32768;
                    this.field16 = other.field16;
                }
                if (other.hasField17())
                {
                    setField17(other.getField17());
                }
                if (other.hasField18())
                {
                    this.bitField0 |= 131072;
                    this.field18 = other.field18;
                }
                if (other.hasField19())
                {
                    this.bitField0 |= 262144;
                    this.field19 = other.field19;
                }
                if (other.hasField20())
                {
                    this.bitField0 |= 524288;
                    this.field20 = other.field20;
                }
                if (other.hasField21())
                {
                    this.setField21(other.getField21());
                }
                if (!other.credentials.isEmpty()) {
                    if (this.credentials.isEmpty()) {
                        // Sharing other's list is only acceptable because clearing the bit makes
                        // ensureCredentialsIsMutable copy before any later addition.
                        this.credentials = other.credentials;
                        this.bitField0 = (this.bitField0 & ~0x00200000);
                    } else {
                        this.ensureCredentialsIsMutable();
                        this.credentials.addAll(
                                other.credentials);
                    }
                }
                if (other.hasField23()) {
                    this.setField23(other.getField23());
                }
                if (other.hasField24()) {
                    this.setField24(other.getField24());
                }
                if (other.hasField25()) {
                    // Builder bit 0x1000000 for field 25, one position above the message bit
                    // hasField25 tests.
                    this.bitField0 |= 16777216;
                    this.field25 = other.field25;
                }
                if (other.hasField26()) {
                    this.setField26(other.getField26());
                }
                if (other.hasField27()) {
                    this.setField27(other.getField27());
                }

                return this;
            }

            @Override
            public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite message) {
                return mergeFrom((PullProtos.DeviceInfo) message);
            }

            /**
             * Builder bit 2 for field 2.
             */
            public DeviceInfoBuilder setField2(int value)
            {
                this.bitField0 |= 2;
                this.field2 = value;
                return this;
            }

            public DeviceInfoBuilder setField3(int value)
            {
                this.bitField0 |= 4;
                this.field3 = value;
                return this;
            }

            public DeviceInfoBuilder setField4(int value)
            {
                this.bitField0 |= 8;
                this.field4 = value;
                return this;
            }

            public DeviceInfoBuilder setField7(int value)
            {
                this.bitField0 |= 64;
                this.field7 = value;
                return this;
            }

            public DeviceInfoBuilder setField8(int value)
            {
               this.bitField0 |= 128;
               this.field8 = value;
               return this;
            }

            public DeviceInfoBuilder setField10(int value)
            {
               this.bitField0 |= 512;
               this.field10 = value;
               return this;
            }

            public DeviceInfoBuilder setField11(int value)
            {
               this.bitField0 |= 1024;
               this.field11 = value;
               return this;
            }

            public DeviceInfoBuilder setField13(int value)
            {
               this.bitField0 |= 4096;
               this.field13 = value;
               return this;
            }

            public DeviceInfoBuilder setField17(int value)
            {
               this.bitField0 |= 65536;
               this.field17 = value;
               return this;
            }

            /**
             * Builder bit 0x400000 for field 23; buildPartial turns it into message bit 0x200000.
             */
            public DeviceInfoBuilder setField23(int value)
            {
               this.bitField0 |= 4194304;
               this.field23 = value;
               return this;
            }

            /**
             * Builder bit 0x2000000 for field 26, which becomes message bit 0x1000000.
             */
            public DeviceInfoBuilder setField26(int value)
            {
               this.bitField0 |= 33554432;
               this.field26 = value;
               return this;
            }

            /**
             * Builder bit 0x100000 for field 21, the same position in the message.
             */
            public DeviceInfoBuilder setField21(long value)
            {
                this.bitField0 |= 1048576;
                this.field21 = value;
                return this;
            }

            public DeviceInfoBuilder setField12(long value)
            {
                this.bitField0 |= 2048;
                this.field12 = value;
                return this;
            }

            /**
             * Null is rejected before any state changes; otherwise sets bit 1 and stores the
             * String for lazy encoding.
             */
            public DeviceInfoBuilder setField1(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 1;
                this.field1 = value;
                return this;
            }

            public DeviceInfoBuilder setField5(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 16;
                this.field5 = value;
                return this;
            }

            public DeviceInfoBuilder setField6(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 32;
                this.field6 = value;
                return this;
            }

            public DeviceInfoBuilder setField14(String value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 8192;
                this.field14 = value;
                return this;
            }

            public DeviceInfoBuilder setField15(String value)
           {
               if (value == null)
               {
                   throw new NullPointerException();
               }
               this.bitField0 |= 16384;
               this.field15 = value;
               return this;
            }

            public DeviceInfoBuilder setField16(String value)
           {
               if (value == null)
               {
                   throw new NullPointerException();
               }
               this.bitField0 |= 32768;
               this.field16 = value;
               return this;
            }

            public DeviceInfoBuilder setField18(String value)
           {
               if (value == null)
               {
                   throw new NullPointerException();
               }
               this.bitField0 |= 131072;
               this.field18 = value;
               return this;
            }

            public DeviceInfoBuilder setField19(String value)
            {
               if (value == null)
               {
                   throw new NullPointerException();
               }
               this.bitField0 |= 262144;
               this.field19 = value;
               return this;
            }

            public DeviceInfoBuilder setField20(String value)
            {
               if (value == null)
               {
                   throw new NullPointerException();
               }
               this.bitField0 |= 524288;
               this.field20 = value;
               return this;
            }

            public DeviceInfoBuilder setField25(String value)
            {
               if (value == null)
               {
                   throw new NullPointerException();
               }
               this.bitField0 |= 16777216;
               this.field25 = value;
               return this;
            }

            /**
             * Builder bit 0x800000 for field 24, which becomes message bit 0x400000.
             */
            public DeviceInfoBuilder setField24(long value)
            {
                this.bitField0 |= 8388608;
                this.field24 = value;
                return this;
            }

            /**
             * Builder bit 0x4000000 for field 27, the highest bit used, which becomes message bit
             * 0x2000000.
             */
            public DeviceInfoBuilder setField27(long value)
            {
                this.bitField0 |= 67108864;
                this.field27 = value;
                return this;
            }

            /**
             * Null check, then bit 256 and the raw bytes for field 9.
             */
            public DeviceInfoBuilder setField9(ByteString value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.bitField0 |= 256;
                this.field9 = value;
                return this;
            }

            /**
             * Rejects null, then makes the list private with ensureCredentialsIsMutable before
             * appending, so a list shared with a built message or the default is never changed.
             */
            public DeviceInfoBuilder addCredentials(Credential value)
            {
                if (value == null)
                {
                    throw new NullPointerException();
                }
                this.ensureCredentialsIsMutable();
                this.credentials.add(value);

                return this;
            }

            /**
             * Parses and merges; credentials from a partly parsed DeviceInfo are appended through
             * mergeFrom before the exception propagates.
             */
            @Override
            public PullProtos.DeviceInfo.DeviceInfoBuilder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                PullProtos.DeviceInfo parsedMessage = null;
                try
                {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    parsedMessage = (PullProtos.DeviceInfo) e.getUnfinishedMessage();
                    throw e;
                }
                finally
                {
                    if (parsedMessage != null)
                    {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
        }
    }
}
