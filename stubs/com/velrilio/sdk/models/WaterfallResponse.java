// Working replacement for the ad SDK's waterfall response: a Wire message holding the waterfall
// (field 1, with strategy_expire_timestamp as field 1) and its sign (field 2).
package com.velrilio.sdk.models;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class WaterfallResponse extends Message<WaterfallResponse, WaterfallResponse.Builder> {

    public static final ProtoAdapter<WaterfallResponse> ADAPTER = new ProtoAdapter<WaterfallResponse>(
            FieldEncoding.LENGTH_DELIMITED, WaterfallResponse.class) {
        @Override
        public int encodedSize(WaterfallResponse value) {
            return Waterfall.ADAPTER.encodedSizeWithTag(1, value.waterfall)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.sign);
        }

        @Override
        public void encode(ProtoWriter writer, WaterfallResponse value) throws IOException {
            Waterfall.ADAPTER.encodeWithTag(writer, 1, value.waterfall);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sign);
        }

        @Override
        public WaterfallResponse decode(ProtoReader reader) throws IOException {
            Waterfall waterfall = null;
            String sign = null;
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                if (tag == 1) {
                    waterfall = Waterfall.ADAPTER.decode(reader);
                } else if (tag == 2) {
                    sign = ProtoAdapter.STRING.decode(reader);
                } else {
                    reader.skip();
                }
            }
            // Unknown fields are read and dropped, so a decoded response keeps none of them and
            // encodes without them. Wire-generated decoders pass them on to the message.
            reader.endMessageAndGetUnknownFields(token);
            return new WaterfallResponse(waterfall, sign);
        }

        @Override
        public WaterfallResponse redact(WaterfallResponse value) {
            return value;
        }
    };

    public final Waterfall waterfall;
    public final String sign;

    public WaterfallResponse(Waterfall waterfall, String sign) {
        super(ADAPTER, ByteString.EMPTY);
        this.waterfall = waterfall;
        this.sign = sign;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.waterfall = waterfall;
        builder.sign = sign;
        return builder;
    }

    public static final class Builder extends Message.Builder<WaterfallResponse, Builder> {
        public Waterfall waterfall;
        public String sign;

        @Override
        public WaterfallResponse build() {
            return new WaterfallResponse(waterfall, sign);
        }
    }

    public static final class Waterfall extends Message<Waterfall, Waterfall.Builder> {

        public static final ProtoAdapter<Waterfall> ADAPTER = new ProtoAdapter<Waterfall>(
                FieldEncoding.LENGTH_DELIMITED, Waterfall.class) {
            @Override
            public int encodedSize(Waterfall value) {
                return ProtoAdapter.INT64.encodedSizeWithTag(1, value.strategy_expire_timestamp);
            }

            @Override
            public void encode(ProtoWriter writer, Waterfall value) throws IOException {
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.strategy_expire_timestamp);
            }

            @Override
            public Waterfall decode(ProtoReader reader) throws IOException {
                long expire = 0L;
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    if (tag == 1) {
                        expire = ProtoAdapter.INT64.decode(reader);
                    } else {
                        reader.skip();
                    }
                }
                // Unknown fields of the inner waterfall are dropped here too, unlike
                // Wire-generated code, which keeps them on the decoded message.
                reader.endMessageAndGetUnknownFields(token);
                return new Waterfall(expire);
            }

            @Override
            public Waterfall redact(Waterfall value) {
                return value;
            }
        };

        /** Lifetime of the cached strategy, in seconds. */
        public final Long strategy_expire_timestamp;

        public Waterfall(Long strategy_expire_timestamp) {
            super(ADAPTER, ByteString.EMPTY);
            this.strategy_expire_timestamp = strategy_expire_timestamp;
        }

        @Override
        public Builder newBuilder() {
            Builder builder = new Builder();
            builder.strategy_expire_timestamp = strategy_expire_timestamp;
            return builder;
        }

        public static final class Builder extends Message.Builder<Waterfall, Builder> {
            public Long strategy_expire_timestamp;

            @Override
            public Waterfall build() {
                return new Waterfall(strategy_expire_timestamp);
            }
        }
    }
}
