/*
 * Drives the plasma monitor process image through Modbus: one test runs register reads, a coil
 * write and device identification over a local TCP listener, two build responses straight from
 * requests, and the last parses a raw identification reply. The first three tests install their
 * own image in the shared ModbusCoupler singleton before any request, since the requests act on
 * that image.
 */
package net.wimpi.modbus.facade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;

import net.wimpi.modbus.ModbusCoupler;
import net.wimpi.modbus.msg.ReadCoilsRequest;
import net.wimpi.modbus.msg.ReadCoilsResponse;
import net.wimpi.modbus.msg.ReadMultipleRegistersRequest;
import net.wimpi.modbus.msg.ReadMultipleRegistersResponse;
import net.wimpi.modbus.msg.WriteSingleRegisterRequest;
import net.wimpi.modbus.msg.getDeviceIDRequest;
import net.wimpi.modbus.msg.getDeviceIDResponse;
import net.wimpi.modbus.net.ModbusTCPListener;
import net.wimpi.modbus.procimg.ProcessImagePlasmaMonitor;
import net.wimpi.modbus.procimg.SimpleRegister;

import org.junit.Test;

/** Plasma monitor client against the plasma monitor process image served on a port of the local host. */
public class PlasmaMonitorModbusClientTest {

  @Test
  public void readsLinesWritesChannelCoilAndGetsDeviceId() throws Exception {
    ProcessImagePlasmaMonitor image = new ProcessImagePlasmaMonitor(2);
    image.setPlasmaLinesData(0, new int[] {11, 22, 33});
    ModbusCoupler.getReference().setProcessImage(image);
    ModbusTCPListener listener = new ModbusTCPListener(2);
    // Port 0 lets the system pick a free port, so the client must use whatever listener.getPort()
    // reports.
    listener.setPort(0);
    listener.start();
    PlasmaMonitorModbusClient client = null;
    try {
      assertTrue(listener.isListening());
      client = new PlasmaMonitorModbusClient(InetAddress.getLocalHost().getHostAddress(), listener.getPort());
      assertTrue(client.connect());
      // One register asked at the channel count address 200 yields two values, while two asked at
      // address 0 yield 2 ahead of the line values 11 and 22.
      assertArrayEquals(new int[] {1, 2}, client.readMultipleRegisters(200, 1));
      assertArrayEquals(new int[] {2, 11, 22}, client.readMultipleRegisters(0, 2));
      assertTrue(client.writeCoil(1, true));
      assertTrue(image.getDigitalOut(1).isSet());
      String[] id = client.deviceID();
      assertEquals(7, id.length);
      assertEquals("PlasmaMonitor", id[4]);
    } finally {
      // client stays null if an earlier step threw, so the check keeps that failure from being
      // hidden.
      if (client != null) client.disconnect();
      listener.stop();
    }
  }

  @Test
  public void coilsAreReadFromTheRequestedOffset() {
    ProcessImagePlasmaMonitor image = new ProcessImagePlasmaMonitor(2);
    image.getDigitalOut(1).set(true);
    ModbusCoupler.getReference().setProcessImage(image);
    // Without a transport, createResponse builds the reply from the coupler's image; one coil from
    // offset 1 must come back as bit 0.
    ReadCoilsResponse resp = (ReadCoilsResponse) new ReadCoilsRequest(1, 1).createResponse();
    assertEquals(1, resp.getBitCount());
    assertTrue(resp.getCoilStatus(0));
  }

  /** A single register written at the channel count address or at a channel past block 0 is read back from there. */
  @Test
  public void singleRegisterWritesOutsideBlockZeroAreKept() {
    ProcessImagePlasmaMonitor image = new ProcessImagePlasmaMonitor(2);
    image.setPlasmaLinesData(0, new int[] {11, 22, 33});
    image.setPlasmaLinesData(5, new int[] {44});
    ModbusCoupler.getReference().setProcessImage(image);
    // Address 5 already holds 44, so reading 7 proves the write replaced it.
    for (int ref : new int[] {200, 5}) {
      new WriteSingleRegisterRequest(ref, new SimpleRegister(7)).createResponse();
      ReadMultipleRegistersResponse resp = (ReadMultipleRegistersResponse) new ReadMultipleRegistersRequest(ref, 1).createResponse();
      assertEquals(7, resp.getRegisterValue(0));
    }
  }

  @Test
  public void deviceIdObjectsNumberedFromOneKeepTheirOrder() throws Exception {
    // A static setting, so it stays set for later tests in the same JVM.
    getDeviceIDRequest.setStandardLength(true);
    byte[] reply = {0x0E, 0x01, 0x52, 0, 0, 2, 1, 2, 'P', 'M', 2, 2, 'U', 'V'};
    getDeviceIDResponse resp = new getDeviceIDResponse();
    resp.readData(new DataInputStream(new ByteArrayInputStream(reply)));
    assertArrayEquals(new String[] {"PM", "UV"}, resp.getDeviceProperties());
  }
}
