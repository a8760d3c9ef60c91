/*
 * Holds one log entry as a Thrift struct: a node id and a sequence number as 64-bit fields 1 and
 * 2, and an optional binary payload as field 3. Values come in through the constructors, the
 * setters or read, which consumes fields from a TProtocol until STOP. write emits the fields back
 * in id order and leaves out the payload when it is null. The setters and deep copy copy the
 * payload buffer, so a caller's array is not shared after the call. Ordering and equality compare
 * node, then lsn, then the payload.
 */
package com.yy.ent.client.s2s.thrift.protocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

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
 * One change of the meta server's log: its node, its sequence number and the BSON of the meta.
 */
public class TLog implements TBase<TLog, TLog._Fields>, java.io.Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("TLog");

  private static final TField NODE_FIELD_DESC = new TField("node", TType.I64, (short)1);
  private static final TField LSN_FIELD_DESC = new TField("lsn", TType.I64, (short)2);
  private static final TField LOG_FIELD_DESC = new TField("log", TType.STRING, (short)3);

  public long node;
  public long lsn;
  public ByteBuffer log;

  public enum _Fields implements TFieldIdEnum {
    NODE((short)1, "node"),
    LSN((short)2, "lsn"),
    LOG((short)3, "log");

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public static _Fields findByThriftId(int fieldId) {
      // Relies on the enum constants being declared in id order: id 3 maps to values()[2], which
      // is LOG. Ids outside 1..3 give null, so callers can treat them as unknown.
      return fieldId >= 1 && fieldId <= 3 ? values()[fieldId - 1] : null;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public TLog() {
  }

  public TLog(long node, long lsn, byte[] log) {
    this.node = node;
    this.lsn = lsn;
    setLog(log);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TLog(TLog other) {
    this.node = other.node;
    this.lsn = other.lsn;
    this.log = TBaseHelper.copyBinary(other.log);
  }

  public TLog deepCopy() {
    return new TLog(this);
  }

  public void clear() {
    this.node = 0;
    this.lsn = 0;
    this.log = null;
  }

  public long getNode() {
    return this.node;
  }

  public long getLsn() {
    return this.lsn;
  }

  public byte[] getLog() {
    // Trims the buffer so its backing array holds exactly the payload bytes before array() exposes
    // it. Without this, the array could hold bytes outside the buffer's position and limit. The
    // trimmed buffer replaces the field, so calling this getter can change log.
    setLog(TBaseHelper.rightSize(log));
    return log == null ? null : log.array();
  }

  public TLog setLog(byte[] log) {
    // Copies the array so that later changes by the caller don't reach this struct. A null
    // argument clears the payload, which isSet and write then treat as absent.
    this.log = log == null ? null : ByteBuffer.wrap(Arrays.copyOf(log, log.length));
    return this;
  }

  public TLog setLog(ByteBuffer log) {
    this.log = TBaseHelper.copyBinary(log);
    return this;
  }

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case NODE:
      this.node = value == null ? 0 : (Long)value;
      break;
    case LSN:
      this.lsn = value == null ? 0 : (Long)value;
      break;
    case LOG:
      // Expects a ByteBuffer here, not the byte[] that getFieldValue returns for LOG; a byte[]
      // would fail the cast.
      setLog((ByteBuffer)value);
      break;
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case NODE:
      return getNode();
    case LSN:
      return getLsn();
    default:
      return getLog();
    }
  }

  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // node and lsn are primitives and so always count as set; only the payload can be absent.
    return field != _Fields.LOG || log != null;
  }

  @Override
  public boolean equals(Object that) {
    return that instanceof TLog && compareTo((TLog)that) == 0;
  }

  @Override
  public int hashCode() {
    // Leaves log out, which stays consistent with equals because structs that are equal also have
    // equal node and lsn.
    return Long.hashCode(node) * 31 + Long.hashCode(lsn);
  }

  public int compareTo(TLog other) {
    int lastComparison = TBaseHelper.compareTo(this.node, other.node);
    if (lastComparison == 0) {
      lastComparison = TBaseHelper.compareTo(this.lsn, other.lsn);
    }
    if (lastComparison == 0) {
      // A missing payload sorts before a present one: with a null log here and other's log set,
      // Boolean.compare(false, true) gives -1.
      lastComparison = Boolean.compare(log != null, other.log != null);
    }
    // Payloads are compared only when both are present; when both are null the result stays 0.
    return lastComparison != 0 || log == null ? lastComparison : TBaseHelper.compareTo(this.log, other.log);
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
      if (schemeField.id == 1 && schemeField.type == TType.I64) {
        this.node = iprot.readI64();
      } else if (schemeField.id == 2 && schemeField.type == TType.I64) {
        this.lsn = iprot.readI64();
      } else if (schemeField.id == 3 && schemeField.type == TType.STRING) {
        // The bytes are stored as the protocol returns them, without the copy that the setters
        // make.
        this.log = iprot.readBinary();
      } else {
        TProtocolUtil.skip(iprot, schemeField.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(NODE_FIELD_DESC);
    oprot.writeI64(this.node);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(LSN_FIELD_DESC);
    oprot.writeI64(this.lsn);
    oprot.writeFieldEnd();
    // Field 3 is left out of the output when it is null, so a reader never sees the field and its
    // log keeps its prior value.
    if (this.log != null) {
      oprot.writeFieldBegin(LOG_FIELD_DESC);
      oprot.writeBinary(this.log);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TLog(node:" + this.node + ", lsn:" + this.lsn + ", log:");
    if (this.log == null) {
      sb.append("null");
    } else {
      TBaseHelper.toString(this.log, sb);
    }
    return sb.append(")").toString();
  }
}
