/*
 * Gives subclasses a generic Thrift struct: each subclass passes its Field constants to the
 * constructor and gets matching slots in a parallel value array. with fills the slots from the
 * front, and get reads them back by index. read finds a slot by wire id and decodes into it
 * through readValue, recursing into nested structs and lists through the field's supplier. write
 * walks the slots back out through writeValue, and comparison, equality and hashing all run over
 * the same array.
 */
package com.yy.ent.client.s2s.thrift.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Base of the argument and result structs of SessionService and S2SLostCheck. Each struct lists its
 * fields in id order; their values are held by position and read and written as the generated
 * standard scheme does: unknown or mistyped fields are skipped, null values are not written.
 */
abstract class TServiceStruct<T extends TServiceStruct<T>> implements TBase<T, TServiceStruct.Field>, java.io.Serializable {

  /** A field of a struct; a struct or list field names the struct its values are made of. */
  static final class Field implements TFieldIdEnum {
    final TField desc;
    /**
     * Builds a fresh struct for a STRUCT field and for each element of a list field. It is null
     * for scalar fields, whose values readValue decodes without it.
     */
    final Supplier<? extends TBase> element;

    Field(byte type, int id, String name, Supplier<? extends TBase> element) {
      this.desc = new TField(name, type, (short)id);
      this.element = element;
    }

    public short getThriftFieldId() {
      return desc.id;
    }

    public String getFieldName() {
      return desc.name;
    }
  }

  static Field field(byte type, int id, String name) {
    return new Field(type, id, name, null);
  }

  static Field field(byte type, int id, String name, Supplier<? extends TBase> element) {
    return new Field(type, id, name, element);
  }

  /** The ErrnoException that every method may throw, field 1 of each result. */
  static final Field EX = field(TType.STRUCT, 1, "ex", ErrnoException::new);

  private final TStruct structDesc;
  private final Field[] fields;
  private final Object[] values;

  TServiceStruct(String name, Field... fields) {
    this.structDesc = new TStruct(name);
    this.fields = fields;
    this.values = new Object[fields.length];
  }

  @SuppressWarnings("unchecked")
  T with(Object... values) {
    // Copies by position from slot 0, so the values must follow the constructor's field order.
    // Passing fewer values leaves the remaining slots unchanged; passing more than the field count
    // throws an IndexOutOfBoundsException.
    System.arraycopy(values, 0, this.values, 0, values.length);
    return (T)this;
  }

  String name() {
    return structDesc.name;
  }

  Object get(int index) {
    return values[index];
  }

  private int indexOf(Field field) {
    for (int i = 0; i < fields.length; i++) {
      // Matches by identity, so only the Field instances this struct was built with are found.
      if (fields[i] == field) {
        return i;
      }
    }
    throw new IllegalArgumentException("Field " + field + " doesn't exist!");
  }

  public Field fieldForId(int fieldId) {
    for (Field field : fields) {
      if (field.desc.id == fieldId) {
        return field;
      }
    }
    return null;
  }

  public boolean isSet(Field field) {
    return values[indexOf(field)] != null;
  }

  public Object getFieldValue(Field field) {
    return values[indexOf(field)];
  }

  public void setFieldValue(Field field, Object value) {
    values[indexOf(field)] = value;
  }

  @SuppressWarnings("unchecked")
  public T deepCopy() {
    try {
      // Needs a no-argument constructor in the subclass. The new instance gets a clone of the
      // value array, which copies the slots but not the objects in them.
      return ((T)getClass().getDeclaredConstructor().newInstance()).with(values.clone());
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException(ex);
    }
  }

  public void clear() {
    java.util.Arrays.fill(values, null);
  }

  public int compareTo(T other) {
    for (int i = 0; i < values.length; i++) {
      Object a = values[i];
      Object b = other.get(i);
      // In each slot, null sorts before non-null: a null first slot against a set one gives -1
      // without looking at later slots.
      int lastComparison = Boolean.compare(a != null, b != null);
      if (lastComparison == 0 && a != null) {
        lastComparison = TBaseHelper.compareTo(a, b);
      }
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) {
        break;
      }
      Field field = fieldForId(schemeField.id);
      if (field != null && field.desc.type == schemeField.type) {
        // A field whose wire type differs from its declared type is skipped like an unknown one,
        // and its slot keeps its prior value.
        values[indexOf(field)] = readValue(iprot, schemeField.type, field.element);
      } else {
        TProtocolUtil.skip(iprot, schemeField.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  private static Object readValue(TProtocol iprot, byte type, Supplier<? extends TBase> element) throws TException {
    switch (type) {
    case TType.BOOL:
      return iprot.readBool();
    case TType.I32:
      return iprot.readI32();
    case TType.I64:
      return iprot.readI64();
    case TType.STRING:
      return iprot.readString();
    case TType.STRUCT:
      // The field's supplier makes an empty struct, which then reads itself from the protocol.
      TBase struct = element.get();
      struct.read(iprot);
      return struct;
    default:
      // Every other type is decoded as a list. Each element is read by the list's declared element
      // type, and struct elements come from the same supplier.
      TList tList = iprot.readListBegin();
      List<Object> list = new ArrayList<Object>(tList.size);
      for (int i = 0; i < tList.size; ++i) {
        list.add(readValue(iprot, tList.elemType, element));
      }
      iprot.readListEnd();
      return list;
    }
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(structDesc);
    for (int i = 0; i < fields.length; i++) {
      if (values[i] != null) {
        oprot.writeFieldBegin(fields[i].desc);
        writeValue(oprot, fields[i].desc.type, values[i]);
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  private static void writeValue(TProtocol oprot, byte type, Object value) throws TException {
    switch (type) {
    case TType.BOOL:
      oprot.writeBool((Boolean)value);
      break;
    case TType.I32:
      oprot.writeI32((Integer)value);
      break;
    case TType.I64:
      oprot.writeI64((Long)value);
      break;
    case TType.STRING:
      oprot.writeString((String)value);
      break;
    case TType.STRUCT:
      ((TBase)value).write(oprot);
      break;
    default:
      List<?> list = (List<?>)value;
      // The list header always declares STRUCT elements, and each element is written as a TBase.
      oprot.writeListBegin(new TList(TType.STRUCT, list.size()));
      for (Object elem : list) {
        ((TBase)elem).write(oprot);
      }
      oprot.writeListEnd();
    }
  }

  @Override
  public boolean equals(Object that) {
    // Requires exactly the same class, so instances of two different subclasses are never equal
    // even when their values match.
    return that != null && that.getClass() == getClass() && compareTo((T)that) == 0;
  }

  @Override
  public int hashCode() {
    return java.util.Arrays.hashCode(values);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(structDesc.name).append("(");
    for (int i = 0; i < fields.length; i++) {
      sb.append(i > 0 ? ", " : "").append(fields[i].desc.name).append(":").append(values[i]);
    }
    return sb.append(")").toString();
  }
}
