-- Stand-in for Oracle's dictionary views user_tables and user_views, for H2 in Oracle mode
-- (the stand-in for the Oracle server): the tables and views of the current schema.
CREATE VIEW user_tables AS
    SELECT table_name FROM information_schema.tables
    WHERE table_schema = CURRENT_SCHEMA AND table_type = 'BASE TABLE';

CREATE VIEW user_views AS
    SELECT table_name AS view_name FROM information_schema.views
    WHERE table_schema = CURRENT_SCHEMA;
