-- Schema of the embedded Derby config database (jdbc:derby:g:/rcconfigdb/MMDB), run with ij.
CREATE TABLE currentSetup (
    pid INT NOT NULL PRIMARY KEY,
    pname VARCHAR(128) NOT NULL,
    ptext VARCHAR(1024)
);

CREATE TABLE repositoryTables (
    tid INT NOT NULL PRIMARY KEY,
    tname VARCHAR(128) NOT NULL
);
