-- Oracle schema that NamedPipeReader reads (rccurrentlogconfig) and writes (rccurrentlog).
CREATE TABLE rccurrentlogconfig (
    sensorid NUMBER(10) PRIMARY KEY,
    delayrateshort NUMBER(10),
    delayratelong NUMBER(10),
    delayratemalimit NUMBER(10)
);

CREATE TABLE rccurrentlog (
    logentry NUMBER(19) PRIMARY KEY,
    logts TIMESTAMP,
    swversion NUMBER(10),
    module VARCHAR2(20),
    sensor NUMBER(10),
    ma NUMBER,
    v NUMBER
);

CREATE SEQUENCE rcasequence;
