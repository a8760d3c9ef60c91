/*
 * Carries a node id paired with a sequence number as a Thrift struct of two 64-bit fields, ids 1
 * and 2. Both fields are primitives, so both are always set and always written. read fills them
 * from a TProtocol and skips any other field until STOP. Ordering and equality look at node first
 * and at lsn second.
 */
package com.yy.ent.client.s2s.thrift.protocol;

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
 * The last log sequence number of one meta server node.
 */
public class TLsn implements TBase<TLsn, TLsn._Fields>, java.io.Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("TLsn");

  private static final TField NODE_FIELD_DESC = new TField("node", TType.I64, (short)1);
  private static final TField LSN_FIELD_DESC = new TField("lsn", TType.I64, (short)2);

  public long node;
  public long lsn;

  public enum _Fields implements TFieldIdEnum {
    NODE((short)1, "node"),
    LSN((short)2, "lsn");

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public static _Fields findByThriftId(int fieldId) {
      // Ids other than 1 and 2 return null, so the field can be treated as unknown.
      return fieldId == 1 ? NODE : fieldId == 2 ? LSN : null;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public TLsn() {
  }

  public TLsn(long node, long lsn) {
    this.node = node;
    this.lsn = lsn;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TLsn(TLsn other) {
    // Copying the fields is already a full deep copy, since both of them are primitives.
    this(other.node, other.lsn);
  }

  public TLsn deepCopy() {
    return new TLsn(this);
  }

  public void clear() {
    this.node = 0;
    this.lsn = 0;
  }

  public long getNode() {
    return this.node;
  }

  public TLsn setNode(long node) {
    this.node = node;
    return this;
  }

  public long getLsn() {
    return this.lsn;
  }

  public TLsn setLsn(long lsn) {
    this.lsn = lsn;
    return this;
  }

  public void setFieldValue(_Fields field, Object value) {
    // Any field other than NODE sets lsn. A null value stores 0, and a value that is not a Long
    // fails the cast.
    if (field == _Fields.NODE) {
      setNode(value == null ? 0 : (Long)value);
    } else {
      setLsn(value == null ? 0 : (Long)value);
    }
  }

  public Object getFieldValue(_Fields field) {
    return field == _Fields.NODE ? getNode() : getLsn();
  }

  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // Primitive fields have no unset state here, so any non-null field reports true.
    return true;
  }

  @Override
  public boolean equals(Object that) {
    return that instanceof TLsn && ((TLsn)that).node == node && ((TLsn)that).lsn == lsn;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(node) * 31 + Long.hashCode(lsn);
  }

  public int compareTo(TLsn other) {
    int lastComparison = TBaseHelper.compareTo(this.node, other.node);
    // Compares node first and looks at lsn only on a tie, so (node 1, lsn 9) sorts before (node 2,
    // lsn 0).
    return lastComparison != 0 ? lastComparison : TBaseHelper.compareTo(this.lsn, other.lsn);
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
      } else {
        // A field with an unknown id, or with a type other than I64, is consumed and discarded so
        // the stream stays aligned on the next field header. A field missing from the input keeps
        // its prior value.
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
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    return "TLsn(node:" + this.node + ", lsn:" + this.lsn + ")";
  }
}
