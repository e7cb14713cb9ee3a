/*
 * Static helpers that build, copy, read and print lists and maps; each method stands alone and
 * keeps no state.
 */
package com.qcloud.cos.base.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class CollectionUtils {

  /**
   * 深复制，要求nestedList中的元素可序列化。
   * 基于序列化和反序列化实现
   *
   * @param nestedList 嵌套列表
   * @param <T> 泛型
   */
  public static <T> List<T> deepCopy(List<T> nestedList) throws IOException, ClassNotFoundException {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
    // The whole list graph is written to an in-memory byte array and read back. Every element and
    // nested list must therefore be Serializable, or writeObject throws NotSerializableException,
    // and changes to nested elements of the copy do not reach the original.
    objectOutputStream.writeObject(nestedList);
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
        byteArrayOutputStream.toByteArray());
    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
    return (List<T>) objectInputStream.readObject();
  }

  public static <T> T getOrDefault(List<T> list, int index, T defaultValue) {
    // A null list, an index at or past the size, or a null stored element all yield defaultValue,
    // e.g. getOrDefault(["a", null], 1, "x") returns "x".
    if (list == null || list.size() <= index || list.get(index) == null) {
      return defaultValue;
    } else {
      return list.get(index);
    }
  }

  /**
   * 把列表中的元素，装进Map中。假设原来的列表["a", "b"]中的元素为string，方法返回结果为[{ "KEY_CITY_NAME": "a" },
   * { "KEY_CITY_NAME": "b" }]
   */
  public static <T> List<HashMap<String, T>> wrapInMaps(List<T> compactList, String key) {
    List<HashMap<String, T>> fullList = new LinkedList<>();
    for (T element : compactList) {
      HashMap<String, T> wrappedMap = new HashMap<>();
      wrappedMap.put(key, element);
      fullList.add(wrappedMap);
    }
    return fullList;
  }

  /**
   * 包含元素的列表。注意，元素顺序在返回的列表中保持不变。
   *
   * @param elements 元素数组
   * @return 包含这些元素的列表
   */
  public static <E> ArrayList<E> listOf(E... elements) {
    int size = elements.length;
    ArrayList<E> list = new ArrayList<>(size);
    // Collections.addAll keeps the array order, and the capacity is sized to the array so the list
    // never grows while filling.
    Collections.addAll(list, elements);
    return list;
  }

  /**
   * 包含非null元素的列表。注意，元素顺序在返回的列表中保持不变。
   *
   * @param elements 元素数组
   * @return 包含这些元素的列表
   */
  public static <E> ArrayList<E> listOfNonNull(E... elements) {
    int size = elements.length;
    ArrayList<E> list = new ArrayList<>(size);
    for (E element : elements) {
      if (element != null) {
        list.add(element);
      }
    }
    return list;
  }

  /**
   * 把keys和values中的元素配对为HashMap
   *
   * @param keys 一系列key
   * @param values 一系列value
   * @return 由key到value组成的HashMap
   */
  public static <T> HashMap<String, T> zipToMap(List<String> keys, List<T> values) {
    // Pairs stop at the shorter list, so keys ["a","b","c"] with values [1,2] give {a=1, b=2}; a
    // repeated key keeps the value from its last position.
    int i, n = Math.min(keys.size(), values.size());

    HashMap<String, T> map = new HashMap<>();

    for (i = 0; i < n; i++) {
      map.put(keys.get(i), values.get(i));
    }
    return map;
  }

  public static HashMap<String, String> mapOf(String... arguments) {
    int length = arguments.length;
    // An odd trailing argument has no value and is dropped: mapOf("k1","v1","k2") gives {k1=v1}.
    if (length % 2 == 1) {
      length--;
    }
    HashMap<String, String> hashMap = new HashMap<>();
    for (int i = 0; i + 1 < length; i += 2) {
      hashMap.put(arguments[i], arguments[i + 1]);
    }
    return hashMap;
  }

  public static <T> String toBraceString(List<T> collection) {
    StringBuilder builder = new StringBuilder();
    builder.append("{");
    if (collection != null) {
      for (T t : collection) {
        // Each element is followed by ", ", so [a, b] prints as "{a, b, }" and a null or empty
        // list prints as "{}".
        builder.append(t.toString()).append(", ");
      }
    }
    builder.append("}");
    return builder.toString();
  }

}
