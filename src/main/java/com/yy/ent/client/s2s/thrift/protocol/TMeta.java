/*
 * Models one service record as a Thrift struct of eight fields: a 64-bit server id and timestamp,
 * 32-bit type, group id and status, a string name, a binary payload and a deletion flag. read
 * sends each incoming field through findByThriftId and fieldDesc and keeps a value only when both
 * its id and its wire type match. write emits the fields in id order and leaves out name and data
 * when they are null. The setters and deep copy copy the payload buffer, while the name string is
 * shared. Equality, ordering and hashing cover all eight fields, and toString builds on
 * toStringWithoutData.
 */
package com.yy.ent.client.s2s.thrift.protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The meta of one service: its server id, type, name, group, payload (BSON), timestamp and status.
 */
public class TMeta implements TBase<TMeta, TMeta._Fields>, java.io.Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("TMeta");

  private static final TField SERVER_ID_FIELD_DESC = new TField("serverId", TType.I64, (short)1);
  private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)2);
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)3);
  private static final TField GROUP_ID_FIELD_DESC = new TField("groupId", TType.I32, (short)4);
  private static final TField DATA_FIELD_DESC = new TField("data", TType.STRING, (short)5);
  private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short)6);
  private static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short)7);
  private static final TField IS_DEL_FIELD_DESC = new TField("isDel", TType.BOOL, (short)8);

  public long serverId;
  public int type;
  public String name;
  public int groupId;
  public ByteBuffer data;
  public long timestamp;
  public int status;
  public boolean isDel;

  public enum _Fields implements TFieldIdEnum {
    SERVER_ID((short)1, "serverId"),
    TYPE((short)2, "type"),
    NAME((short)3, "name"),
    GROUP_ID((short)4, "groupId"),
    DATA((short)5, "data"),
    TIMESTAMP((short)6, "timestamp"),
    STATUS((short)7, "status"),
    IS_DEL((short)8, "isDel");

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public static _Fields findByThriftId(int fieldId) {
      // Indexes values() by id minus one, so the constants must stay in id order: id 5 maps to
      // values()[4], which is DATA.
      return fieldId >= 1 && fieldId <= 8 ? values()[fieldId - 1] : null;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public TMeta() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TMeta(TMeta other) {
    this.serverId = other.serverId;
    this.type = other.type;
    this.name = other.name;
    this.groupId = other.groupId;
    // The payload buffer is copied so the two structs don't share bytes; the other fields are
    // primitives or immutable strings.
    this.data = TBaseHelper.copyBinary(other.data);
    this.timestamp = other.timestamp;
    this.status = other.status;
    this.isDel = other.isDel;
  }

  public TMeta deepCopy() {
    return new TMeta(this);
  }

  public void clear() {
    this.serverId = 0;
    this.type = 0;
    this.name = null;
    this.groupId = 0;
    this.data = null;
    this.timestamp = 0;
    this.status = 0;
    this.isDel = false;
  }

  public long getServerId() {
    return this.serverId;
  }

  public TMeta setServerId(long serverId) {
    this.serverId = serverId;
    return this;
  }

  public int getType() {
    return this.type;
  }

  public TMeta setType(int type) {
    this.type = type;
    return this;
  }

  public String getName() {
    return this.name;
  }

  public TMeta setName(String name) {
    this.name = name;
    return this;
  }

  public int getGroupId() {
    return this.groupId;
  }

  public TMeta setGroupId(int groupId) {
    this.groupId = groupId;
    return this;
  }

  public byte[] getData() {
    // Trims the buffer to exactly its bytes before handing out array(), and replaces the stored
    // buffer with the trimmed one. Without this, the backing array could hold bytes beyond the
    // payload.
    setData(TBaseHelper.rightSize(data));
    return data == null ? null : data.array();
  }

  public TMeta setData(byte[] data) {
    // Copies the caller's array, so later edits to that array don't change this struct.
    this.data = data == null ? null : ByteBuffer.wrap(Arrays.copyOf(data, data.length));
    return this;
  }

  public TMeta setData(ByteBuffer data) {
    this.data = TBaseHelper.copyBinary(data);
    return this;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public TMeta setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    return this;
  }

  public int getStatus() {
    return this.status;
  }

  public TMeta setStatus(int status) {
    this.status = status;
    return this;
  }

  public boolean isIsDel() {
    return this.isDel;
  }

  public TMeta setIsDel(boolean isDel) {
    this.isDel = isDel;
    return this;
  }

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case SERVER_ID:
      this.serverId = value == null ? 0 : (Long)value;
      break;
    case TYPE:
      this.type = value == null ? 0 : (Integer)value;
      break;
    case NAME:
      this.name = (String)value;
      break;
    case GROUP_ID:
      this.groupId = value == null ? 0 : (Integer)value;
      break;
    case DATA:
      // DATA takes a ByteBuffer here, although getFieldValue hands back a byte[]; passing a byte[]
      // would fail the cast.
      setData((ByteBuffer)value);
      break;
    case TIMESTAMP:
      this.timestamp = value == null ? 0 : (Long)value;
      break;
    case STATUS:
      this.status = value == null ? 0 : (Integer)value;
      break;
    case IS_DEL:
      // A null value reads as false, just as the numeric fields read null as 0.
      this.isDel = value != null && (Boolean)value;
      break;
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case SERVER_ID:
      return getServerId();
    case TYPE:
      return getType();
    case NAME:
      return getName();
    case GROUP_ID:
      return getGroupId();
    case DATA:
      return getData();
    case TIMESTAMP:
      return getTimestamp();
    case STATUS:
      return getStatus();
    default:
      return isIsDel();
    }
  }

  /** The primitive fields are always set; name and data when they are not null. */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // For example, NAME with a null name gives false, DATA with data present gives true, and
    // STATUS always gives true.
    return field == _Fields.NAME ? name != null : field != _Fields.DATA || data != null;
  }

  @Override
  public boolean equals(Object that) {
    return that instanceof TMeta && compareTo((TMeta)that) == 0;
  }

  @Override
  public int hashCode() {
    // Hashes all eight fields, the same fields that equals compares through compareTo.
    return Objects.hash(serverId, type, name, groupId, data, timestamp, status, isDel);
  }

  public int compareTo(TMeta other) {
    // Compares field by field in id order and stops at the first difference. serverId therefore
    // decides before type: serverId 1 sorts before serverId 2 whatever the other fields hold.
    int lastComparison = TBaseHelper.compareTo(this.serverId, other.serverId);
    if (lastComparison == 0) lastComparison = TBaseHelper.compareTo(this.type, other.type);
    if (lastComparison == 0) lastComparison = TBaseHelper.compareTo((Object)this.name, other.name);
    if (lastComparison == 0) lastComparison = TBaseHelper.compareTo(this.groupId, other.groupId);
    if (lastComparison == 0) lastComparison = TBaseHelper.compareTo((Object)this.data, other.data);
    if (lastComparison == 0) lastComparison = TBaseHelper.compareTo(this.timestamp, other.timestamp);
    if (lastComparison == 0) lastComparison = TBaseHelper.compareTo(this.status, other.status);
    if (lastComparison == 0) lastComparison = TBaseHelper.compareTo(this.isDel, other.isDel);
    return lastComparison;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) {
        break;
      }
      _Fields field = _Fields.findByThriftId(schemeField.id);
      // A field with an unknown id, or with a wire type that differs from the declared one (such
      // as an I32 arriving for serverId), is skipped whole. This keeps the next field header in
      // step, and the field keeps its prior value.
      if (field == null || schemeField.type != fieldDesc(field).type) {
        TProtocolUtil.skip(iprot, schemeField.type);
      } else {
        switch (field) {
        case SERVER_ID:
          this.serverId = iprot.readI64();
          break;
        case TYPE:
          this.type = iprot.readI32();
          break;
        case NAME:
          this.name = iprot.readString();
          break;
        case GROUP_ID:
          this.groupId = iprot.readI32();
          break;
        case DATA:
          // The bytes are stored as the protocol returns them, without the copy that the setters
          // make.
          this.data = iprot.readBinary();
          break;
        case TIMESTAMP:
          this.timestamp = iprot.readI64();
          break;
        case STATUS:
          this.status = iprot.readI32();
          break;
        case IS_DEL:
          this.isDel = iprot.readBool();
          break;
        }
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Maps each field to its static descriptor so that read can check the declared wire type; the
   * default branch serves IS_DEL.
   */
  private static TField fieldDesc(_Fields field) {
    switch (field) {
    case SERVER_ID:
      return SERVER_ID_FIELD_DESC;
    case TYPE:
      return TYPE_FIELD_DESC;
    case NAME:
      return NAME_FIELD_DESC;
    case GROUP_ID:
      return GROUP_ID_FIELD_DESC;
    case DATA:
      return DATA_FIELD_DESC;
    case TIMESTAMP:
      return TIMESTAMP_FIELD_DESC;
    case STATUS:
      return STATUS_FIELD_DESC;
    default:
      return IS_DEL_FIELD_DESC;
    }
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(SERVER_ID_FIELD_DESC);
    oprot.writeI64(this.serverId);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(TYPE_FIELD_DESC);
    oprot.writeI32(this.type);
    oprot.writeFieldEnd();
    // name and data are written only when they are non-null. A reader then leaves them at their
    // prior value, which is null for a fresh struct.
    if (this.name != null) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(GROUP_ID_FIELD_DESC);
    oprot.writeI32(this.groupId);
    oprot.writeFieldEnd();
    if (this.data != null) {
      oprot.writeFieldBegin(DATA_FIELD_DESC);
      oprot.writeBinary(this.data);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
    oprot.writeI64(this.timestamp);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(STATUS_FIELD_DESC);
    oprot.writeI32(this.status);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(IS_DEL_FIELD_DESC);
    oprot.writeBool(this.isDel);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(toStringWithoutData());
    // toStringWithoutData always ends in ")", so dropping that last character lets data go inside
    // the parentheses. "...isDel:false)" becomes "...isDel:false, data:" and then takes the bytes
    // and a closing ")".
    sb.setLength(sb.length() - 1);
    sb.append(", data:");
    if (this.data == null) {
      sb.append("null");
    } else {
      TBaseHelper.toString(this.data, sb);
    }
    return sb.append(")").toString();
  }

  /** The meta without its payload, as the debug console shows it. */
  public String toStringWithoutData() {
    // Leaves data out, so the payload bytes are never formatted here.
    return "TMeta(serverId:" + serverId + ", type:" + type + ", name:" + name + ", groupId:" + groupId
        + ", timestamp:" + timestamp + ", status:" + status + ", isDel:" + isDel + ")";
  }
}
