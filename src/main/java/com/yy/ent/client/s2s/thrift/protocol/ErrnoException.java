/*
 * Carries an error from the meta service as a Thrift struct that can also be thrown. It holds an
 * int code and an optional message, read and written field by field through the standard Thrift
 * protocol calls.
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
 * The error the meta server answers with: a code from ErrorCode and its message.
 */
public class ErrnoException extends TException implements TBase<ErrnoException, ErrnoException._Fields>, java.io.Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("ErrnoException");

  /**
   * Field ids 1 and 2 must agree with those used in read and in _Fields.
   */
  private static final TField ERR_FIELD_DESC = new TField("err", TType.I32, (short)1);
  private static final TField MSG_FIELD_DESC = new TField("msg", TType.STRING, (short)2);

  public int err;
  public String msg;

  public enum _Fields implements TFieldIdEnum {
    ERR((short)1, "err"),
    MSG((short)2, "msg");

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public static _Fields findByThriftId(int fieldId) {
      // Unknown ids give null.
      return fieldId == 1 ? ERR : fieldId == 2 ? MSG : null;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public ErrnoException() {
  }

  public ErrnoException(int err, String msg) {
    this.err = err;
    this.msg = msg;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ErrnoException(ErrnoException other) {
    // Both fields are an int and an immutable String, so copying them makes a full copy.
    this(other.err, other.msg);
  }

  public ErrnoException deepCopy() {
    return new ErrnoException(this);
  }

  /**
   * Resets to the state of a new instance: code 0 and no message.
   */
  public void clear() {
    this.err = 0;
    this.msg = null;
  }

  public int getErr() {
    return this.err;
  }

  public String getMsg() {
    return this.msg;
  }

  @Override
  public String getMessage() {
    // The exception message is built from the fields on each call, so err 3 with msg "x" reads as
    // "err:3, msg:x", and later changes to the fields show up.
    return "err:" + err + ", msg:" + msg;
  }

  public void setFieldValue(_Fields field, Object value) {
    if (field == _Fields.ERR) {
      // A null value stores 0; a value that is not an Integer throws ClassCastException.
      this.err = value == null ? 0 : (Integer)value;
    } else {
      // Any field other than ERR, null included, sets the message.
      this.msg = (String)value;
    }
  }

  public Object getFieldValue(_Fields field) {
    return field == _Fields.ERR ? (Object)getErr() : getMsg();
  }

  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    // The int code has no unset state, so ERR always counts as set; the message counts only when
    // it is non-null.
    return field == _Fields.ERR || msg != null;
  }

  public int compareTo(ErrnoException other) {
    // Orders by code first, then by message.
    int lastComparison = TBaseHelper.compareTo(this.err, other.err);
    return lastComparison != 0 ? lastComparison : TBaseHelper.compareTo((Object)this.msg, other.msg);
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
      // A field is taken only when both its id and its type match. Anything else, including fields
      // this class does not know, is skipped, and absent fields keep their current values.
      if (schemeField.id == 1 && schemeField.type == TType.I32) {
        this.err = iprot.readI32();
      } else if (schemeField.id == 2 && schemeField.type == TType.STRING) {
        this.msg = iprot.readString();
      } else {
        TProtocolUtil.skip(iprot, schemeField.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(ERR_FIELD_DESC);
    oprot.writeI32(this.err);
    oprot.writeFieldEnd();
    // The code is always written and the message only when present, so a null message reads back
    // as null.
    if (this.msg != null) {
      oprot.writeFieldBegin(MSG_FIELD_DESC);
      oprot.writeString(this.msg);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    return "ErrnoException(err:" + this.err + ", msg:" + this.msg + ")";
  }
}
